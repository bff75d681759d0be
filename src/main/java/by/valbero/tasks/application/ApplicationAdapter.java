package by.valbero.tasks.application;

/**
 * Gives code outside components the running AprilApplication: it is set once by
 * AprilApplication.onCreate and serves as the Context of RESTClient and DBPersistentCache.
 */
public class ApplicationAdapter {
    private static ApplicationAdapter instance;
    private AprilApplication application;

    private ApplicationAdapter() {
    }

    public static synchronized ApplicationAdapter getInstance() {
        if (instance == null) {
            instance = new ApplicationAdapter();
        }
        return instance;
    }

    public void init(AprilApplication application) {
        this.application = application;
    }

    /**
     * Null until init has run.
     */
    public AprilApplication getApplicationContext() {
        return application;
    }
}
