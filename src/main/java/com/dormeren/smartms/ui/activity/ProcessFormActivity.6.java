package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import com.dormeren.smartms.lib.camera.configuration.SwCameraLibConfiguration;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessSettingsManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;
import com.dormeren.smartms.lib.core.data.item.mybusiness.TableFieldItem;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.dormeren.smartms.ui.view.attachment.UploadFileAttachmentView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import app.client.core.lib.media.image.io.ImageEncoderStream;
import app.client.core.ui.callback.LocationDownloadCallback;
import app.client.core.ui.manager.MyBusinessWidgetsManager;
import app.client.core.ui.process.ProcessFormData;
import app.client.core.ui.process.ProcessIntentHelper;
import app.client.core.ui.view.form.widget.MyBusinessWidget;
import app.client.core.ui.view.form.widget.AddressLocationFieldWidget;
import app.client.core.ui.view.form.widget.AttachmentWidget;
import app.client.core.ui.view.form.widget.TableLineWidget;
import app.client.core.ui.view.form.widget.TableWidgetLineRunnable;
import app.client.core.ui.view.form.widget.LocationAttachmentWidget;
import app.client.core.ui.view.form.widget.DialogState;
import app.client.core.util.MimeTypeUtil;
import app.client.core.util.BitmapUtil;
import app.client.core.util.StringUtils;
import app.client.core.util.ContactIconUtils;
import app.client.core.util.FileSizeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Form screen that routes every picker, editor and sub-screen result back to the widget or
 * listener that asked for it. The public callback fields are set from outside so that a result can
 * reach the widget that started the request; each is null-checked before use.
 */
public class ProcessFormActivity extends BaseActivity implements MBFloatingMenu.MenuListener, IAttachmentLoaderCallback, UploadFileAttachmentView.UploadListener, MyBusinessWidgetNfcActivity.NfcListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final int REQUEST_CODE_DOCUMENT = 1812;
	private static final int REQUESTCODE_LOCATION = 1792;
	private static final int REQUESTCODE_AUDIO = 1810;
	private static final String TAG = "ProcessFormActivity";
	private static final String EXTRA_FILTER_TABLE_FIELD_ITEM = "extraTableWidgetItem";
	private static final String EXTRA_FILTER_TABLE_WIDGET_EDIT_LINE = "extraTableWidgetEditLine";
	private static final String EXTRA_FILTER_TABLE_WIDGET_LINES_DELETED = "extraTableWidgetLinesDeleted";
	private static final String EXTRA_FILTER_TABLE_WIDGET_DATA = "extraTableWidgetData";
	private static final int REQUESTCODE_CALENDAR = 1793;
	private static final String IS_SAVE_ACTION_KEY = "is_save_action";
	private static final String RESULT_FILE_NAME_KEY = "result_file_name";
	private static final String HAS_CHANGES_KEY = "has_changes";
	private static final int REQUESTCODE_CAMERA = 1806;
	private static final int REQUESTCODE_GALLERY = 1807;
	private static final int REQUESTCODE_VIDEOGALLERY = 1808;
	private static final int REQUESTCODE_VIDEOCAMERA = 1809;
	private static final int REQUEST_CODE_CROP_PICTURE = 1796;
	private static final int REQUESTCODE_CONTACT_VCARD = 1794;
	public DialogState.ProcessFormSettingsItem dialogCallback;
	public Timer timer;
	public AddressLocationFieldWidget.LocationListener addressLocationListener;
	public ProcessFormData processData;
	public RecipientDataItem recipientData;
	public ArrayList<PhoneItem> phoneItems = null;
	public ArrayList<ContactItem> contactItems = null;
	public MyBusinessSectionsView sectionsView;
	public MyBusinessWidgetsManager widgetContainer;
	public LocationAttachmentWidget.LocationCallback attachmentCallback;
	public AttachmentWidget.AttachmentCallback attachmentCallback2;
	public AlertDialog alertDialog2;
	public DialogFragment dialogFragment;

	// Dispatches the results of the pickers, editors and screens started from the form.
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "requestCode = " + requestCode + " resultCode " + resultCode + " data = " + data);
		// The same temp picture path is built on every result. The picture cases write the
		// processed image here, and the crop case reads it back, so both must use this exact name.
		String tempPath1 = FileSizeUtils.getTempDirectoryPath() + File.separator + "temp_contact_picture.jpg";
		LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "tempPath value : " + tempPath1);
		File file = SecureFile.createSecureFile(tempPath1);

		// Settings give the limit in megabytes; it is passed on in bytes, e.g. 5 MB gives 5 * 1024
		// * 1024 = 5242880. The 1024L operands keep the product in long arithmetic; 4096 MB would
		// reach 2^32 and wrap as an int.
		final long maxFileSize = (STWMyBusinessSettingsManager.getInstance().getMaxProcessFileSize(this)) * 1024L * 1024L;
		switch (requestCode) {

			case REQUESTCODE_CALENDAR:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CALENDAR");
				// On success this case breaks inside the else. On failure it falls through into
				// the location case, which then stops on null data or reads location extras from
				// the calendar result.
				if ((data == null) || (resultCode != RESULT_OK)) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null or resultCode not equals to RESULT_OK for REQUESTCODE_CALENDAR");
				} else {
					showProgressDialog();
					data.putExtra("maximum_file_size", maxFileSize);
					STWAttachmentManager.getInstance().loadCalendarAttachment(this, data, this);
					break;
				}
				// no break: a failed calendar result goes on with the location result handling
			case REQUESTCODE_LOCATION:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_LOCATION");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_LOCATION");
					break;
				}
				Bundle extras = data.getExtras();
				if (null == extras || extras.size() <= 0) {
					LOGGER.w(Pair.create(TAG, "setAttachmentLocation"), "MY_BUSINESSWIDGET", "Extras is null or empty");
					break;
				}
				LocationAttachment locationAttachment = extras.getParcelable("attachment_location");

				// Address-type locations get a map thumbnail downloaded asynchronously, and the
				// result arrives through LocationDownloadCallback. Other locations go straight to
				// the widget callback.
				if (locationAttachment.isAddressType()) {
					LOGGER.d(Pair.create(TAG, "downloadLocationAttachmentThumbnail"), "EMERGENCY", "Download locationAttachment thumbnail for attachment");
					STWAttachmentManager.getInstance().downloadLocationAttachmentAsynchronous(this, Double.parseDouble(locationAttachment.getLatitude()), Double.parseDouble(locationAttachment.getLongitude()),
							"green", true, new LocationDownloadCallback(this));
				} else {
					LOGGER.i(Pair.create(TAG, "setAttachmentLocation"), "MY_BUSINESSWIDGET", "Set location attachment");
					if (attachmentCallback != null){
						attachmentCallback.setLocationAttachment(locationAttachment);
					}

				}
				break;
			case REQUESTCODE_CAMERA:
				// Null data returns instead of breaking. This skips the ProcessIntentHelper call
				// at the end, which the breaking cases still reach.
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data null ");
					return;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CAMERA");
				if (resultCode == RESULT_OK) {
					showProgressDialog();
					data.putExtra("maximum_file_size", maxFileSize);
					STWAttachmentManager.getInstance().loadImageAttachment(this, data,
							SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
				} else {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUESTCODE_CAMERA");
				}

				break;
			case REQUESTCODE_GALLERY:
				// Same early return as the camera case; the final ProcessIntentHelper call is not
				// reached.
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data null ");
					return;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_GALLERY");
				if (resultCode == RESULT_OK) {
					showProgressDialog();
					String type = getMimeType(data);

					data.putExtra("maximum_file_size", maxFileSize);

					// The gif check must stay before the generic image check, because "image/gif"
					// also starts with "image/".
					if (type.startsWith("image/gif")) {
						STWAttachmentManager.getInstance().loadGIFAttachment(this, data, this);
					} else if (type.startsWith("image/")) {
						STWAttachmentManager.getInstance().loadImageAttachment(this, data,
								SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
					}

				} else {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "ResultCode not equals to RESULT_OK for REQUESTCODE_GALLERY");
				}

				break;
			case REQUESTCODE_VIDEOGALLERY:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_VIDEOGALLERY");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_VIDEOGALLERY");
					break;
				}

				// Unlike the camera cases, this loads the video whatever the result code is, as
				// long as data is present.
				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
						SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);
				break;
			case REQUESTCODE_VIDEOCAMERA:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_VIDEOCAMERA");
				if ((data == null) || (resultCode != RESULT_OK)) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null or resultCode not equals to RESULT_OK for REQUESTCODE_VIDEOCAMERA");
					break;
				}
				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
						SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);

				break;

			case REQUESTCODE_AUDIO:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_AUDIO");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_AUDIO");
					break;
				}
				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadAudioAttachment(this, data, this);
				break;
			// Both request codes share the generic file handling below.
			case 880:
			case 1811:

				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_FILE");
				if (data != null) {
					String type = getMimeType(data);
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUESTCODE_FILE, type = " + type);
					// With no MIME type, the file is loaded as a plain file attachment.
					if (StringUtils.isEmpty(type)) {
						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type is null for REQUESTCODE_FILE");

						showProgressDialog();
						data.putExtra("maximum_file_size", maxFileSize);

						STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
						break;
					} else {

						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type for REQUESTCODE_FILE : " + type);

                        showProgressDialog();
						data.putExtra("maximum_file_size", maxFileSize);

						// Gif is again tested before other images. Vcard is accepted under both
						// its MIME spellings, and any unknown type falls back to the file loader.
						if (type.startsWith("image/gif")) {
							STWAttachmentManager.getInstance().loadGIFAttachment(this, data, this);
						} else if (type.startsWith("image/")) {
                            STWAttachmentManager.getInstance().loadImageAttachment(this, data,
                                    SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), false, this);
                        } else if (type.startsWith("audio/")) {
                            STWAttachmentManager.getInstance().loadAudioAttachment(this, data, this);
                        } else if (type.startsWith("video/")) {
                            STWAttachmentManager.getInstance().loadVideoAttachment(this, data,
                                    SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument(), this);
                        } else if (type.startsWith("application/")) {
                            STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
                        } else if (type.equals("text/x-vcard") ||
                                type.equals("text/vcard")) {
                            STWAttachmentManager.getInstance().loadVcardAttachment(this, data, this);
                        } else if (type.equals("text/calendar")) {
                            STWAttachmentManager.getInstance().loadCalendarAttachment(this, data, this);
                        } else {
                            STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
                        }
						break;
					}
				} else {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_FILE");

                }
				break;
			case REQUEST_CODE_DOCUMENT:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUEST_CODE_DOCUMENT");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUEST_CODE_DOCUMENT");
					break;
				}
				// The type is resolved in order: the intent type, then the content resolver type
				// of the EXTRA_STREAM or data URI, then the file extension of that URI.
				String documentType = data.getType();
				if (StringUtils.isEmpty(documentType)) {
					LOGGER.i(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type from Extras is null for REQUEST_CODE_DOCUMENT");
					// Resolve the MIME type from the shared stream or the data URI
					Uri documentUri = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
					String dataString = data.getDataString();
					if (documentUri == null) {
						if (StringUtils.isEmpty(dataString)) {
							documentUri = null;
						} else {
							documentUri = Uri.parse(dataString);
						}
					}
					if (documentUri != null) {
						documentType = getContentResolver().getType(documentUri);
						if (StringUtils.isEmpty(documentType)) {
							// For example, a URI ending in "report.pdf" gives the extension "pdf",
							// which is mapped to a MIME type.
							String fileExtension = MimeTypeMap.getFileExtensionFromUrl(documentUri.toString());
							if (!StringUtils.isEmpty(fileExtension)) {
								documentType = MimeTypeUtil.getMimeTypeFromExtension(fileExtension);
							}
						}
					}
				}
				// The size limit is added before branching, so every loader call below sees it.
				data.putExtra("maximum_file_size", maxFileSize);
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUEST_CODE_DOCUMENT, type = " + documentType);
				// Only this branch shows the progress dialog; the typed branch below loads without
				// one.
				if (StringUtils.isEmpty(documentType)) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type is null for REQUEST_CODE_DOCUMENT");
					showProgressDialog();
					STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
					break;
				}
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "MIME type for REQUEST_CODE_DOCUMENT : " + documentType);
				// This request accepts only non-media, non-vcard documents. Images, audio, video
				// and vcards show the corrupt-file toast and start no load.
				if (!documentType.startsWith("image/") && !documentType.startsWith("audio/")
						&& !documentType.startsWith("video/") && !documentType.equals("text/vcard")
						&& !documentType.equals("text/x-vcard")) {
					STWAttachmentManager.getInstance().loadFileAttachment(this, data, this);
				} else {
					Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUESTCODE_CONTACT_VCARD:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Request code: REQUESTCODE_CONTACT_VCARD");
				if (data == null) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Intent is null for REQUESTCODE_CONTACT_VCARD");
					break;
				}

				showProgressDialog();
				data.putExtra("maximum_file_size", maxFileSize);
				STWAttachmentManager.getInstance().loadVcardAttachment(this, data, this);
				break;
			case 1795:
				// Null data reports a location error to the address listener and returns, skipping
				// the final helper call.
				if (data == null) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "data is Null  ");
					if (addressLocationListener != null) {
						addressLocationListener.onLocationError();
					}
					return;
				}
				Bundle addressBundle = data.getExtras();
				// Empty extras break without notifying the listener, unlike the null-data case
				// above.
				if (null == addressBundle || addressBundle.size() <= 0) {
					LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "Extras is null or empty");
					break;
				}
				LocationAttachment locationAttachment2 = addressBundle.getParcelable("attachment_location");

				if (addressLocationListener != null) {
					double latitude = Double.parseDouble(locationAttachment2.getLatitude());
					double longitude = Double.parseDouble(locationAttachment2.getLongitude());
					addressLocationListener.onLocationSelected(locationAttachment2, latitude, longitude, locationAttachment2.getAddress(), locationAttachment2.getAccuracy());
				}
				break;

			case REQUEST_CODE_CROP_PICTURE:
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "REQUEST_CODE_CROP_PICTURE");

				if (resultCode == RESULT_OK) {
					// The crop screen edited the temp file in place, so its path is what goes back
					// to the widget.
					if (file != null && attachmentCallback2 != null) {
						attachmentCallback2.onPictureCropped(file.getAbsolutePath());
					}
				}
				break;

			case 1805:
				// Only RESULT_OK counts as a confirmation. A confirmed result without data returns
				// early and skips the helper call.
				boolean confirmedForEdition = resultCode == RESULT_OK;
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "on Activity result from MyBusinessWidgetDoodleActivity with extra EXTRA_DOODLE_CONFIRMED = " + confirmedForEdition);
				if (dialogCallback != null && confirmedForEdition) {
					Pair<String, Boolean> result = null;
					if (data != null) {
						String fileName = data.getStringExtra(RESULT_FILE_NAME_KEY);
						boolean hasChanges = data.getBooleanExtra(HAS_CHANGES_KEY, false);
						result = Pair.create(fileName, hasChanges);
					}
					if (result == null) {
						LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "on Activity result from PhotoEditor without result");
						return;
					}

					this.dialogCallback.onResultModification(result.first, result.second);
				}

				break;

			case 1803:
				boolean returnToRecipients = resultCode == RESULT_OK;
				if (returnToRecipients) {
					LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "CHECK_PROCESS_OPTIONS");
				}
				break;
			case 1801:
				// The save flag is checked before the result code, so a save request wins whatever
				// the result code is. The recipients from the result replace the stored ones
				// before saving, and the return skips the helper call.
				boolean isSaveAction = data != null && data.getBooleanExtra(IS_SAVE_ACTION_KEY, false);
				if (isSaveAction) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
					if (saveProcessValues(false)) {
						Toast.makeText(this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT).show();
						applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.LEFT_TO_RIGHT);
					}
					return;
				}

				if (resultCode == RESULT_OK) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
					// Phones and groups already held by the screen are added to the returned
					// recipients.
					if (phoneItems != null && !phoneItems.isEmpty())
						recipientData.addPhoneList(phoneItems);
					if (contactItems != null && !contactItems.isEmpty())
						recipientData.addGroupList(contactItems);
					// Submit runs only when a process with this uuid exists in storage.
					if (STWProcessManager.getInstance().getProcessByUuid(this, processData.uuid) != null) {
						LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "handleSubmitProcessClicked");
						submitProcessClicked();
					}
					break;
				}
				// A cancelled result still replaces the stored recipients with those it carries.
				if (resultCode == RESULT_CANCELED) {
					recipientData = ProcessIntentHelper.getRecipientData(data);
				}
				break;
			case 1798:
				if (data == null) {
					return;
				}
				// After handing over the picked contact, this case falls into the next one. That
				// case acts only on RESULT_OK with a data URI.
				ContactItem contactItem = data.getExtras().getParcelable("extraContentContactMyBusinessWidget");
				if (attachmentCallback2 != null) {
					attachmentCallback2.onContactPicked(contactItem);
				}
				// no break: continues with the device contact result handling

			case 1797:
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Map<String, Object> mapContactInfo = ContactIconUtils.getContactInfo(this, uri);
						if (attachmentCallback2 != null) {
							attachmentCallback2.onDeviceContactPicked(mapContactInfo);
						}
					}
				}
				break;
			case 1802:
				if (resultCode == RESULT_OK && data != null) {
					// As in the save case above, the save flag returns early. Otherwise the
					// process is completed with the recipients carried by the result.
					boolean isSaveAction2 = data.getBooleanExtra(IS_SAVE_ACTION_KEY, false);
					if (isSaveAction2) {
						if (saveProcessValues(false)) {
							Toast.makeText(this, getString(R.string.my_business_process_saved), Toast.LENGTH_SHORT)
									.show();
							applyTransitionAnimation(CommonUtil.TransitionAnimationEnum.LEFT_TO_RIGHT);
						}

						return;
					}

					completeProcessClicked(ProcessIntentHelper.getRecipientData(data));
				}
				break;
			case 1799:
			case 1800:

				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "requestCode value : " + requestCode);
				LOGGER.d(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "resultCode value : " + resultCode);

				if (resultCode == RESULT_OK)
				{
					Uri imageUri = null;
					File pickedVideoFile = null;
					// One request code reads a camera output file path from the extras; the other
					// reads a content URI from the intent data. Both end by writing a compressed
					// image to the temp file.
					if (requestCode == 1800) {
						String filePath = data.getStringExtra(SwCameraLibConfiguration.Arguments.OUTPUT_CAMERA_FILE_PATH.getArgument());
						if (!StringUtils.isEmpty(filePath)) {
							pickedVideoFile = SecureFile.createSecureFile(filePath);
							if (pickedVideoFile != null) {
								// From Android M on, the file is exposed through the FileProvider
								// authority; older versions use a plain file URI.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									imageUri = FileProvider.getUriForFile(this, "com.teamontherun.provider", pickedVideoFile);
								} else {
									imageUri = Uri.fromFile(pickedVideoFile);
								}

							} else {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "onActivityResult (picking a picture) : failed to create a file to save image");
								Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
								return;
							}
						}

						if (imageUri == null) {
							LOGGER.w(Pair.create(TAG, "onActivityResult"), "MY_BUSINESS", "onActivityResult (picking a picture) : failed to create a file to save image");
							Toast.makeText(this, R.string.attachment_error_file_corrupt, Toast.LENGTH_SHORT).show();
							return;
						}
						try {

							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
							if (bitmap != null) {
								// Rotation is read from the original file path, so the bitmap is
								// turned upright before it is compressed.
								Bitmap rotatedBitmap = BitmapUtil.rotate(BitmapUtil.getRotation(filePath), bitmap);

								ImageEncoderStream outputStream = BitmapUtil.compress(this, rotatedBitmap, false);


								if (outputStream == null) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "OutputStream is null");
									return;
								}

								// The bytes are taken before closing, so a failed close loses
								// nothing.
								byte[] bytesImage = outputStream.getBytes();

								try {
									outputStream.close();
								} catch (IOException e) {
									// At this point we can do nothing we have already all data we need
								}

								if (bytesImage == null) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "bytes is null");
									return;
								}

								try {
									STWIOFileHelper.getIOFileStrategy().write(bytesImage, file.getPath(), false);
								} catch (IOException | GeneralSecurityException e) {
									LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "Error when trying to write data");
								}
							} else {
								LOGGER.d(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "onActivityResult bitmap is null");
							}
						} catch (FileNotFoundException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						} catch (IOException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						}
						// The camera output file is deleted after processing, whether or not the
						// write succeeded.
						if (pickedVideoFile != null) {
							FileSizeUtils.deleteFile(pickedVideoFile.getAbsolutePath());
						}
					} else if (data != null) {
						imageUri = data.getData();

						// Send bitmap to specified path
						Bitmap bitmap = null;
						try {
							bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
						} catch (FileNotFoundException e) {
							LOGGER.e(Pair.create(TAG, "onActivityResult"), e, "SETTINGS|SETTINGS_USER", "Error!");
						}
						if (bitmap != null) {
							// Here rotation is read from the URI path rather than from a file
							// path.
							Bitmap rotatedBitmap = BitmapUtil.rotate(BitmapUtil.getRotation(imageUri.getPath()), bitmap);

							ImageEncoderStream outputStream = BitmapUtil.compress(this, rotatedBitmap, false);

							if (outputStream == null) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "OutputStream is null");
								return;
							}

							byte[] bytesImage = outputStream.getBytes();

							try {
								outputStream.close();
							} catch (IOException e) {
								// At this point we can do nothing we have already all data we need
							}

							if (bytesImage == null) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "bytes is null");
								return;
							}

							try {
								STWIOFileHelper.getIOFileStrategy().write(bytesImage, file.getPath(), false);
							} catch (IOException | GeneralSecurityException e) {
								LOGGER.w(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "Error when trying to write data");
							}
						} else {
							LOGGER.d(Pair.create(TAG, "onActivityResult"), "SETTINGS|SETTINGS_USER", "onActivityResult bitmap is null");
						}

					}
					// The crop screen starts only once an image URI was obtained. It works on the
					// temp file, and its result comes back under REQUEST_CODE_CROP_PICTURE.
					if (imageUri == null) {
						return;
					}

					Intent ii = new Intent(this, CropImageActivity.class);
					ii.putExtra("path", file.getPath());
					startActivityForResult(ii, REQUEST_CODE_CROP_PICTURE);

				}
				break;

			case 1804:
				if (resultCode == RESULT_OK) {
					// Widgets are matched by uuid. Without a table item the uuid stays empty, so a
					// widget is touched only if its own uuid is empty too.
					String widgetUuid = "";
					TableFieldItem tableWidgetItem = (TableFieldItem) data.getParcelableExtra(EXTRA_FILTER_TABLE_FIELD_ITEM);
					if (tableWidgetItem != null) {
						widgetUuid = tableWidgetItem.getUuid();
					}
					// A line of -1 means no line was edited, so nothing is posted.
					int line = data.getIntExtra(EXTRA_FILTER_TABLE_WIDGET_EDIT_LINE, -1);
					boolean tableLinesDeleted = data.getBooleanExtra(EXTRA_FILTER_TABLE_WIDGET_LINES_DELETED, false);

					List<MyBusinessWidget> widgets = widgetContainer.getWidgets();
					if (widgets != null) {
						for (final MyBusinessWidget widget : widgets) {
							if (!widget.getUuid().equals(widgetUuid)) {
								continue;
							}
							// When lines were deleted, the widget takes the updated table data and
							// is told that its line count changed.
							if (tableLinesDeleted) {
								String updatedTableData = data.getStringExtra(EXTRA_FILTER_TABLE_WIDGET_DATA);
								widget.setValue(updatedTableData);
								((TableLineWidget) widget).tableView.setLinesCountChanged(true);

							}
							if (line != -1) {
								final TableLineWidget tableLineWidget = ((TableLineWidget) widget);
								// The line update is posted to the table view, so it runs on the
								// view's message queue after pending layout work.
								tableLineWidget.tableView.post(new TableWidgetLineRunnable(tableLineWidget, line));
							}
						}
					}
				}
				break;

			default:
				break;
		}
		// Every result that leaves the switch by break, rather than by return, is also passed to
		// ProcessIntentHelper.
		ProcessIntentHelper.getInstance().onActivityResult(requestCode, resultCode, data);

    }

}
