/*
 * Static wrappers that each make one Android platform call on an object the caller passes in, so
 * newer APIs are reached through a single place; none of them holds state.
 */
package unnamed;

import android.app.ActivityOptions;
import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.DisplayShape;
import android.view.WindowInsets;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

public abstract class ApiCompat {
    public static ActivityOptions allowBackgroundActivityStart(ActivityOptions activityOptions) {
        // Passes the raw mode value 1 and returns what the platform setter returns, so calls can
        // be chained.
        return activityOptions.setPendingIntentBackgroundActivityStartMode(1);
    }

    public static BroadcastOptions enableShareIdentity(BroadcastOptions broadcastOptions) {
        return broadcastOptions.setShareIdentityEnabled(true);
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent, Bundle bundle) {
        // A null receiver permission means receivers need no permission to get this broadcast; the
        // bundle carries the broadcast options.
        context.sendBroadcast(intent, null, bundle);
    }

    public static void setDisplayShape(WindowInsets.Builder builder, DisplayShape displayShape) {
        builder.setDisplayShape(displayShape);
    }

    public static void enableHandwritingDelegate(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void setHandwritingBoundsOffsets(SearchBar searchBar, float f, float f2) {
        // f and f2 become the left and right offsets; the top and bottom offsets are fixed at 0.
        searchBar.setHandwritingBoundsOffsets(f, 0.0f, f2, 0.0f);
    }
}
