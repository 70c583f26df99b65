package ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class StoreLinks {

    public static String packageNames[] = {"com.tfag.threematch2.android", "com.melrilin.gems.free.android"};

    private static void addNewTaskFlags(Intent intent) {
        // The intent starts in a new task, clears activities above an existing instance and can
        // reach stopped packages.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
        intent.addFlags(flags);
    }

    public static Uri getOwnMarketUri(Activity activity) {
        return Uri.parse(getMarketPrefix() + activity.getPackageName());
    }

    public static Uri getMarketUri(Activity activity, String packageName) {
        // The activity argument is not used; only the package name shapes the URI.
        return Uri.parse(getMarketPrefix() + packageName);
    }

    private static String getMarketPrefix() {
        return "market://details?id=";
    }

    public static void openGameStore(Activity activity, int storeId) {
        // storeId must be a valid index into packageNames. Other values throw
        // ArrayIndexOutOfBoundsException here, before the try in openStore can catch anything.
        openStore(activity, packageNames[storeId]);
    }

    private static void openOwnStore(Activity activity) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(getOwnMarketUri(activity));
            addNewTaskFlags(goToMarket);
            activity.startActivity(goToMarket);
        } catch (Exception ignored) {
        }
    }

    private static void openStore(Activity activity, String packageName) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(getMarketUri(activity, packageName));
            addNewTaskFlags(goToMarket);
            activity.startActivity(goToMarket);
        } catch (Exception ignored) {
        }
    }

    public static void rateApp(Activity activity) {
        openOwnStore(activity);
    }
}
