/*
 * Shows a Google map for picking a position and fills in the map hooks of BaseMapActivity.
 * findViews grabs the progress bar and place list before the base class finds its own views, and
 * initAdapters then sets up the search adapter, starts initMap and sets up the places adapter.
 * Once the map is ready, map taps and place-list taps both call setMarkerPosition. Camera moves
 * either delete a marker that no longer matches the camera target or start an address lookup for
 * the new target. searchForPlace fetches place details for a chosen suggestion and passes them to
 * showSearchDetail.
 */
package com.dormeren.smartms.ui.activity;

import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.zzv;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.googlemap.GoogleMapProvider;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapWrapper;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.lib.template.map.Position;
import com.dormeren.smartms.ui.view.geolocation.CustomSupportMapFragment;
import com.teamontherun.R;

import events.MainEvent;
import app.common.lib.data.remote.request.HttpRequest;
import app.common.lib.network.queue.RequestQueueManager;
import app.common.lib.ui.activity.MapPlaceDetailsErrorListener;
import app.common.lib.ui.activity.MapPlaceDetailsListener;
import app.common.lib.ui.adapter.PlacesAdapter;
import app.common.lib.ui.adapter.SearchResultAdapter2;
import app.util.StringUtils;

/**
 * Implementation of the functions used in the {@link BaseMapActivity}
 * for google map.
 *
 */
public class GoogleMapActivity extends BaseMapActivity {

	/**
	 * List view showing the list of places results.
	 */
	public ListView placeList;

	/**
	 * Adapter to link the list of places results with the placeList.
	 */
	public PlacesAdapter placesAdapter;

	/**
	 * Progress Bar showing the list places is currently refreshed.
	 */
	public ProgressBar progressBar;
	/**
	 * Found in initMap; it also relays the recenter button press to the listener set there.
	 */
	public CustomSupportMapFragment mapFragment;

	/**
	 * Main events are ignored by this screen.
	 */
	@Override
	public void onMainEventReceived(@Nullable MainEvent event) {}

	/**
	 * False until the first camera change that finds no marker position: that first change only
	 * sets it, and later ones also call updatePlaceListVisibility.
	 */
	public boolean placesLoaded = false;

	/**
	 * Maps a tapped row to the place at the same index in placesAdapter.places; a null entry is
	 * only logged.
	 */
	public AdapterView.OnItemClickListener onPlaceItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LocationAttachment attachment = placesAdapter.places.get(position);
			if (attachment != null) {
				// The place's coordinates and address become a Position, so the marker carries the
				// address along.
				Position pos = new Position(
						Double.valueOf(attachment.getLatitude()), Double.valueOf(attachment.getLongitude()));
				pos.setAddress(attachment.getAddress());
				setMarkerPosition(pos);
			} else {
				STWLoggerHelper.LOGGER.d(Pair.create("GoogleMapActivity", "onItemClick"), "GEOLOC", "attachment is null");
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The progress bar is hidden again on each resume, as findViews does on creation.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {return R.layout.activity_map;}

	@Override
	public int getActivityCode() {
		return 49;
	}

	@Override
	public void updatePlaceListVisibility() {
		// The base class decides visibility first; this only forces the list visible when the
		// adapter holds at least one place and never hides it.
		super.updatePlaceListVisibility();
		if (placesAdapter.getCount() > 0) {
			placeList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initAdapters() {
		// findViews must have run before this, since searchResultList and placeList are used here;
		// initMap is started between the two adapters.
		searchResultAdapter = new SearchResultAdapter2(GoogleMapActivity.this);
		searchResultList.setAdapter(searchResultAdapter);

		initMap();

		placesAdapter = new PlacesAdapter(GoogleMapActivity.this);
		placeList.setAdapter(placesAdapter);
	}

	@Override
	public void setUpListeners() {
		super.setUpListeners();
		// The base listeners are set first, and then the row click handler is added to placeList.
		placeList.setOnItemClickListener(onPlaceItemClickListener);
	}

	@Override
	public void initMap() {

		// The Maps SDK is initialised before the fragment is touched, so map factories are usable
		// once the map is ready.
		MapsInitializer.initialize(this);
		STWLoggerHelper.LOGGER.i(Pair.create("GoogleMapActivity", "initMap"), "GEOLOC", "init MapFragment");
		// The cast relies on the layout from getLayoutId declaring a CustomSupportMapFragment
		// under this id.
		mapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_map_fragment);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				// The wrapper goes into the inherited map field used later by the recenter
				// handler; getObject hands back the raw GoogleMap.
				map = new GoogleMapWrapper(googleMap);

				GoogleMap googleMapObject = (GoogleMap) map.getObject();

				googleMapObject.g(GoogleMap.MAP_TYPE_NORMAL);

				googleMapObject.getUiSettings().b(true);
				googleMapObject.getUiSettings().d(false);
				googleMapObject.getUiSettings().c(false);
				UiSettings settings = googleMapObject.getUiSettings();
				// A RemoteException from the settings delegate is rethrown unchecked as
				// RuntimeRemoteException.
				try {
					settings.a.H1(false);
				} catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}

				googleMapObject.f(false);


				// verifyPlacesAutocompleteIntent waits for the map to finish loading rather than
				// running in onMapReady.
				googleMapObject.j(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {

						verifyPlacesAutocompleteIntent();
					}

				});

				googleMapObject.h(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						// The marker moves to the exact tapped coordinates.
						setMarkerPosition(new Position(latLng.latitude, latLng.longitude));
					}
				});

				GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// Only the first change after mapMoved is false does work. With a marker
						// position, the marker is deleted if either coordinate differs from the
						// target; the comparison is exact, so for a marker at 48.85, 2.35 and a
						// target at 48.86, 2.35 the marker goes. With no marker position, an
						// address lookup starts for the target.
						if (!mapMoved) {
							if (markerPosition != null) {
								if (markerPosition.getLatitude() != cameraPosition.target.latitude
										|| markerPosition.getLongitude() != cameraPosition.target.longitude) {
									deleteMarker();
								}
							} else {
								if (placesLoaded) {
									updatePlaceListVisibility();
								} else {
									placesLoaded = true;
								}
								new LoadAddressFromPositionTask(GoogleMapActivity.this).execute(
										new Position(cameraPosition.target.latitude, cameraPosition.target.longitude));
							}
						}
						// Set on every change, so later camera moves skip the block above until
						// mapMoved is reset to false.
						mapMoved = true;
					}
				};
				try {
					// The listener is passed through zzv to the map; a RemoteException is rethrown
					// unchecked.
					googleMapObject.a.k0(new zzv(cameraChangeListener));
				} catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}

				mapFragment.setUserInteractionListener(new CustomSupportMapFragment.OnCustomSupportMapListener() {
					@Override
					public void recenterPositionClicked() {

						// With a known position, a marker is created if none exists and moved to
						// myPosition. Without one, a GPS refresh is requested if GPS is enabled,
						// otherwise the GPS alert is shown, and in both cases a toast says the
						// position must first be determined.
						if (myPosition != null) {
							if (currentMarker == null) {
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.position(new LatLng(myPosition.getLatitude(), myPosition.getLongitude()));
								currentMarker = map.addMarker(markerOptions, getCurrentMarkerBitmapDescriptor());
							}
							// enableMyLocation is false only for the duration of setMarkerPosition
							// and is then set to true, whatever it was before.
							enableMyLocation = false;
							setMarkerPosition(myPosition);
							enableMyLocation = true;
							// Clearing markerPosition means a later camera change with mapMoved
							// false takes the no-marker branch and looks up the address.
							markerPosition = null;
						} else {
							if (placesReceiver.getGeoPreferences().isGPSEnabled()) {
								((BaseGeolocationLibraryApplication) getApplication()).getGeolocationApi().refreshGPSPosition();
							} else {
								showGpsDisabledAlert();
							}

							Toast.makeText(GoogleMapActivity.this, getString(R.string.geolocation_position_must_be_determined), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			}
		});
	}


	@Override
	public void findViews() {
		// Both views are found before super.findViews, and the progress bar starts hidden.
		progressBar = (ProgressBar) findViewById(R.id.progressBarPlaces);
		placeList = (ListView) findViewById(R.id.map_place_list);

		progressBar.setVisibility(View.GONE);

		super.findViews();
	}

	@Override
	public void searchForPlace(LocationAttachment locationAttachment) {
		// An empty attachment id ends here; otherwise that id is the place id of the details
		// request.
		if (!"".equals(locationAttachment.getAttachmentId())) {
			final ISearchLocation iSearchLocation = new ISearchLocation() {
				@Override
				public void onComplete(Object object) {
					// A null PositionItem leaves result null, which is only logged; a non-null one
					// is copied into a new LocationAttachment flagged as an address.
					LocationAttachment result = null;

					PositionItem positionItem = (PositionItem) object;
					searchResultList.setVisibility(View.GONE);

					if (positionItem != null) {
						result = new LocationAttachment();
						result.setLatitude(positionItem.getLatitude());
						result.setLongitude(positionItem.getLongitude());
						result.setAddress(positionItem.getAddress());
						result.setAttachmentId(positionItem.getPlaceId());
						result.setAddressType(true);
					}

					if (result == null) {
						STWLoggerHelper.LOGGER.d(Pair.create("GoogleMapActivity", "searchForPlace"),
								"GEOLOC_WHERE_ARE_YOU",
								"Error occured when search place detail !");
					} else {
						showSearchDetail(result);
					}
				}

				@Override
				public void onError(boolean hasInternetConnection) {

					// Only errors flagged true show the connection toast; any other error ends
					// without a message.
					if (hasInternetConnection) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.voip_channel_internet_connection_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			String url = GoogleMapProvider.getGoogleMapsPlaceDetailsURL(this, locationAttachment.getAttachmentId());
			// Requests still queued under the same tag are cancelled first, so details for an
			// earlier search cannot arrive after this one.
			RequestQueueManager.getInstance(this).cancelAll("GoogleMapProvider");
			// With no URL no request is sent; the result list is hidden and the error logged
			// instead.
			if (StringUtils.isEmpty(url)) {
				searchResultList.setVisibility(View.GONE);
				STWLoggerHelper.LOGGER.e(Pair.create("GoogleMapActivity", "searchForPlace"), "GEOLOC_WHERE_ARE_YOU",
						"Error url is null !");
			} else {
				HttpRequest request = new HttpRequest("GET",
						url,
						new MapPlaceDetailsListener(this, iSearchLocation),
						new MapPlaceDetailsErrorListener(this, iSearchLocation));

				RequestQueueManager.getInstance(this).addToRequestQueue(request, "GoogleMapProvider");
			}
		}
	}

}
