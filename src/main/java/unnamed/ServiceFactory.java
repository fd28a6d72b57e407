package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One factory for three services. The mode, fixed at construction, chooses which service create
 * builds.
 */
public final class ServiceFactory extends Task {
	public final int mode;

	public ServiceFactory(final int mode) {
		this.mode = mode;
	}

	@Override
	public final Object create(final Object t) {
		// Mode 0 builds the face detector, 1 the liveness service, and any other value the config
		// service. t must be that branch's request type, or the cast throws ClassCastException.
		switch (this.mode) {
			case 0: {
				final RequestConfig requestConfig = (RequestConfig) t;
				// Touches the service class so it is initialized first.
				final Object sharedState = FaceDetectorService.sharedState;
				final ServiceLocator serviceLocator = ServiceLocator.getInstance();
				final Context context = ServiceLocator.getInstance().getApplicationContext();
				final DetectorConfig api = new DetectorConfig(context, requestConfig);
				final Context context2 = serviceLocator.getApplicationContext();
				final ServiceRegistry plugin = (ServiceRegistry) serviceLocator.get(ServiceRegistry.class);
				return new FaceDetectorService(context2, plugin, api);
			}
			case 1: {
				final ProcessRequest processRequest = (ProcessRequest) t;
				final Object sharedState2 = FaceLivenessService.sharedState;
				final ServiceLocator serviceLocator3 = ServiceLocator.getInstance();
				final Context context3 = ServiceLocator.getInstance().getApplicationContext();
				final ProcessConfig api2 = new ProcessConfig(context3, processRequest);
				final Context context4 = serviceLocator3.getApplicationContext();
				final ServiceRegistry plugin2 = (ServiceRegistry) serviceLocator3.get(ServiceRegistry.class);
				final String appId = processRequest.appId;
				return new FaceLivenessService(context4, plugin2, api2, appId);
			}
			default: {
				final ConfigRequest configRequest = (ConfigRequest) t;
				final Object sharedState3 = ConfigService.sharedState;
				final ServiceLocator serviceLocator5 = ServiceLocator.getInstance();
				final Context context5 = ServiceLocator.getInstance().getApplicationContext();
				final List list = new ArrayList();
				// Logging setup and the location service run only when the request enables
				// logging.
				if (configRequest.loggingEnabled) {
					final LocationService locationService = new LocationService(7);
					final LogConfig publishedKey = LogConfig.INSTANCE;
					// The bridge is initialized with the application context before getInstance is
					// called on it.
					LogBridge.initialize(context5);
					LogBridge.getInstance().newFactory(publishedKey);
					LogConfig.SUPPORTED_FORMATS.contains(new LogFormat("json"));
					list.add(locationService);
				}
				final Context context6 = serviceLocator5.getApplicationContext();
				final ServiceRegistry plugin3 = (ServiceRegistry) serviceLocator5.get(ServiceRegistry.class);
				return new ConfigService(context6, plugin3);
			}
		}
	}
}
