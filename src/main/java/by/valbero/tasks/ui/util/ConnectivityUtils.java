package by.valbero.tasks.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the one receiver that the owner registers for ConnectivityManager.CONNECTIVITY_ACTION and
 * reports every such broadcast to it as connected or not.
 */
public class ConnectivityUtils {

    /**
     * Told of each connectivity broadcast, on the main thread.
     */
    public interface ConnectivityInterface {
        void isConnectChange(boolean isConnect);
    }

    private ConnectivityInterface connectivityInterface;

    /**
     * Connected means the broadcast does not report a loss of connectivity and the active network,
     * if any, is connected.
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                        && networkInfo != null && networkInfo.isConnected();
                connectivityInterface.isConnectChange(connected);
            }
        }
    };

    public ConnectivityUtils(ConnectivityInterface connectivityInterface) {
        this.connectivityInterface = connectivityInterface;
    }

    /**
     * The same instance on every call, so it can be unregistered after being registered.
     */
    public BroadcastReceiver getConnectReceiver() {
        return connectReceiver;
    }
}
