/*
 * Creates one of three services, chosen by the mode fixed at construction: mode 0 builds a
 * FaceDetectorService, mode 1 a FaceLivenessService, and any other value a ConfigService. Each
 * branch casts the argument to the request type it expects and reads that service class's shared
 * state first. It then builds the service from the application context and the ServiceRegistry
 * taken from the ServiceLocator singleton.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ServiceFactory extends Task {
	public final int mode;

	public ServiceFactory(final int mode) {
		this.mode = mode;
	}

	@Override
	public final Object create(final Object t) {
		switch (this.mode) {
			case 0: {
				// The cast throws ClassCastException when the argument does not match the request
				// type this mode expects.
				final RequestConfig requestConfig = (RequestConfig) t;
				// Touches the service class so it is initialized first.
				final Object sharedState = FaceDetectorService.sharedState;
				final ServiceLocator serviceLocator = ServiceLocator.getInstance();
				final Context context = ServiceLocator.getInstance().getApplicationContext();
				final DetectorConfig config = new DetectorConfig(context, requestConfig);
				return new FaceDetectorService(serviceLocator.getApplicationContext(), (ServiceRegistry) serviceLocator.get(ServiceRegistry.class), config);
			}
			case 1: {
				final ProcessRequest processRequest = (ProcessRequest) t;
				final Object sharedState = FaceLivenessService.sharedState;
				final ServiceLocator serviceLocator = ServiceLocator.getInstance();
				final Context context = ServiceLocator.getInstance().getApplicationContext();
				final ProcessConfig config = new ProcessConfig(context, processRequest);
				// Unlike mode 0, this service also receives the request's appId.
				return new FaceLivenessService(serviceLocator.getApplicationContext(), (ServiceRegistry) serviceLocator.get(ServiceRegistry.class), config, processRequest.appId);
			}
			// Any mode other than 0 or 1 ends here, so an unexpected mode still yields a
			// ConfigService.
			default: {
				final ConfigRequest configRequest = (ConfigRequest) t;
				final Object sharedState = ConfigService.sharedState;
				final ServiceLocator serviceLocator = ServiceLocator.getInstance();
				final Context context = ServiceLocator.getInstance().getApplicationContext();
				final List list = new ArrayList();
				if (configRequest.loggingEnabled) {
					final LocationService locationService = new LocationService(7);
					LogBridge.initialize(context);
					LogBridge.getInstance().newFactory(LogConfig.INSTANCE);
					LogConfig.SUPPORTED_FORMATS.contains(new LogFormat("json"));
					list.add(locationService);
				}
				return new ConfigService(serviceLocator.getApplicationContext(), (ServiceRegistry) serviceLocator.get(ServiceRegistry.class));
			}
		}
	}
}
