/*
 * Shows a Google map with clustered markers for the where-are-you screen and fills in the map
 * hooks of BaseWhereAreYouActivity. initViews finds the map fragment and asks for the map; the
 * ready callback wraps and configures it, arms a timeout of MAP_INIT_TIMEOUT seconds, reports
 * success from the load callback, and sends map taps to onMapSelected. It then calls setUpCluster,
 * so cluster and item clicks come back here. onSearchItemSelected requests place details for a
 * chosen suggestion and shows the result through showSearchDetail.
 */
package com.dormeren.smartms.ui.activity;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.googlemap.GoogleMapProvider;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.ClusteringUtil;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapClusterMarkerWrapper;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapMarkerRenderer;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapWrapper;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.ui.view.geolocation.CustomSupportMapFragment;
import com.teamontherun.R;

import events.MainEvent;
import app.common.lib.data.remote.request.HttpRequest;
import app.common.lib.network.queue.RequestQueueManager;
import app.common.lib.ui.activity.WhereAreYouPlaceDetailsErrorListener;
import app.common.lib.ui.activity.WhereAreYouPlaceDetailsListener;
import app.util.StringUtils;

/**
 * Implementation of the functions used in the {@link BaseWhereAreYouActivity}
 * for google map.
 *
 */
public class GoogleWhereAreYouActivity extends BaseWhereAreYouActivity
		implements ClusterManager.OnClusterClickListener<GoogleClusterItem>,
		ClusterManager.OnClusterItemClickListener {

	/**
	 * Found in initViews; it also forwards the recenter button press back to this activity.
	 */
	public CustomSupportMapFragment mapFragment;
	/**
	 * Null until setUpCluster builds it inside the map-ready callback.
	 */
	public ClusterManager<GoogleClusterItem> clusterManager;
	public GoogleMapMarkerRenderer clusterRenderer;

	@Override
	public int getContentLayoutId() {
		return 50;
	}

	@Override
	public void onMainEventReceived(@NonNull MainEvent event) {}

	@Override
	public int getLayoutId() {
		return R.layout.activity_way_google;
	}

	@Override
	public void initViews() {

		// The Maps SDK is initialised before the fragment is touched, so map factories are usable
		// once the map is ready.
		MapsInitializer.initialize(this);

		STWLoggerHelper.LOGGER.i(Pair.create("GoogleWhereAreYouActivity", "initMap"), "GEOLOC_WHERE_ARE_YOU", "init MapFragment");
		// The cast relies on the layout from getLayoutId declaring a CustomSupportMapFragment
		// under this id.
		mapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_way_map_fragment);

		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The wrapper goes into the inherited map field that setUpCluster reads; getObject
				// hands back the raw GoogleMap.
				map = new GoogleMapWrapper(googleMap);

				GoogleMap googleMapObject = (GoogleMap) map.getObject();

				googleMapObject.g(GoogleMap.MAP_TYPE_NORMAL);

				googleMapObject.getUiSettings().d(false);
				googleMapObject.getUiSettings().c(true);
				UiSettings settings = googleMapObject.getUiSettings();
				// A RemoteException from the settings delegate is rethrown unchecked as
				// RuntimeRemoteException.
				try {
					settings.a.k1(true);
				} catch (RemoteException e) {
					throw new RuntimeRemoteException(e);
				}
				googleMapObject.getUiSettings().b(false);

				googleMapObject.f(false);

				// Only one timeout is pending at a time. The delay is MAP_INIT_TIMEOUT seconds in
				// milliseconds; a value of 30 would give 30000 ms, and the 1000L keeps the product
				// in long arithmetic.
				if (mapLoadedHandler == null) {
					mapLoadedHandler = new Handler();
					mapLoadedHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clearing the field first lets a later ready callback arm a new
							// timeout; failure is reported only if isMapReady is still false once
							// the delay has passed.
							mapLoadedHandler = null;
							if (!isMapReady) {
								onMapInitFailed("Timeout Exception : " + MAP_INIT_TIMEOUT + "s for map declaration!");
							}
						}
					}, MAP_INIT_TIMEOUT * 1000L);
				}
				// Success comes from the load callback, not from onMapReady, so the timeout above
				// is measured against the map finishing its load.
				googleMapObject.j(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						onMapInitSuccess();
					}

				});

				mapFragment.setUserInteractionListener(new CustomSupportMapFragment.OnCustomSupportMapListener() {
					@Override
					public void recenterPositionClicked() {
						recenterToCurrentLocation();
					}
				});

				googleMapObject.h(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng point) {
						// Any tap on the map goes to onMapSelected; the tapped point is not used.
						onMapSelected();
					}
				});

				// Returning true marks plain marker clicks as handled, so the map's default marker
				// reaction does not run.
				googleMapObject.i(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						return true;
					}
				});

				// Cluster setup reads map.getObject(), so it must come after map is assigned
				// above.
				setUpCluster();

			}
		});

	}

	@Override
	public void onSearchItemSelected(LocationAttachment locationAttachment) {

		// Null suggestions and ones with an empty attachment id return at once; otherwise that id
		// is the place id of the details request.
		if (locationAttachment == null || "".equals(locationAttachment.getAttachmentId())) {
			return;
		}

		final ISearchLocation iSearchLocation = new ISearchLocation() {
			@Override
			public void onComplete(Object object) {
				// A null PositionItem leaves result null, which is only logged; a non-null one is
				// copied into a new LocationAttachment flagged as an address, and the suggestion
				// list is hidden in both cases.
				LocationAttachment result = null;

				PositionItem positionItem = (PositionItem) object;
				searchResultListView.setVisibility(View.GONE);

				if (positionItem != null) {
					result = new LocationAttachment();
					result.setLatitude(positionItem.getLatitude());
					result.setLongitude(positionItem.getLongitude());
					result.setAddress(positionItem.getAddress());
					result.setAttachmentId(positionItem.getPlaceId());
					result.setAddressType(true);
				}

				if (result == null) {
					STWLoggerHelper.LOGGER.d(Pair.create("GoogleWhereAreYouActivity", "searchForPlace"),
							"GEOLOC_WHERE_ARE_YOU",
							"Error occured when search place detail !");
				} else {
					showSearchDetail(result);
				}
			}

			@Override
			public void onError(boolean hasInternetConnection) {

				// Despite its name, the flag is true for a no-connection error (code 6), which
				// gets the connection-error toast; other errors produce no message.
				if (hasInternetConnection) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.voip_channel_internet_connection_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		String url = GoogleMapProvider.getGoogleMapsPlaceDetailsURL(this, locationAttachment.getAttachmentId());
		// Requests still queued under the same tag are cancelled first, so details for an earlier
		// selection cannot arrive after this one.
		RequestQueueManager.getInstance(this).cancelAll("GoogleMapProvider");
		// With no URL no request is sent; the list is hidden and the error logged instead.
		if (StringUtils.isEmpty(url)) {
			searchResultListView.setVisibility(View.GONE);
			STWLoggerHelper.LOGGER.e(Pair.create("GoogleWhereAreYouActivity", "searchForPlace"), "GEOLOC_WHERE_ARE_YOU",
					"Error url is null !");
		} else {
			// The callbacks above are handed to both the success and the error listener of this
			// GET request.
			HttpRequest request = new HttpRequest("GET",
					url,
					new WhereAreYouPlaceDetailsListener(this, iSearchLocation),
					new WhereAreYouPlaceDetailsErrorListener(this, iSearchLocation));

			RequestQueueManager.getInstance(this).addToRequestQueue(request, "GoogleMapProvider");
		}
	}

	@Override
	public boolean onClusterItemClick(@NonNull ClusterItem clusterItem) {
		// The listener interface is untyped here, so the item is cast back to GoogleClusterItem,
		// the type the manager is declared for, before being wrapped for onMarkerSelected;
		// returning true marks the click as handled.
		onMarkerSelected(new GoogleMapClusterMarkerWrapper((GoogleClusterItem) clusterItem));
		return true;
	}

	/**
	 * Builds the cluster manager and its renderer on the raw GoogleMap, points cluster and item
	 * clicks at this activity, and gives the finished manager to the wrapper.
	 */
	private void setUpCluster() {

		STWLoggerHelper.LOGGER.i(Pair.create("GoogleWhereAreYouActivity", "setUpCluster"), "GEOLOC_WHERE_ARE_YOU", "setUpCluster");

		GoogleMap googleMapObject = (GoogleMap) map.getObject();

		((GoogleMapWrapper) map).setClusterManager(clusterManager);

		// init the manager
		clusterManager = new ClusterManager<>(this, googleMapObject);
		clusterRenderer = new GoogleMapMarkerRenderer(this,
				googleMapObject,
				clusterManager);

		clusterManager.setRenderer(clusterRenderer);

		clusterManager.k = this;
		clusterManager.e.setOnClusterClickListener(this);
		clusterManager.j = this;
		clusterManager.e.setOnClusterItemClickListener(this);

		googleMapObject.k(clusterManager);

		((GoogleMapWrapper) map).setClusterManager(clusterManager);
		clusterManager.c();
	}

	@Override
	public boolean onClusterClick(@NonNull Cluster<GoogleClusterItem> cluster) {
		// ClusteringUtil decides how the cluster opens, and its result is returned as the handled
		// flag.
		return ClusteringUtil.openClusterAndZoom(map, cluster);
	}

}
