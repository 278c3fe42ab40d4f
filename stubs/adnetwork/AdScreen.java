// Shared by the ad network stand-ins (AdMob, AppLovin MAX, UMP consent), not an SDK class: the small
// dialogs they show in place of an ad, a debugger or a consent form. Its views take the ids named in
// res/values/services_ids.xml, so a host script can read and click them.
package adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdScreen {
    /** How long a stand-in ad's video runs before a rewarded ad grants its reward. */
    public static final long VIDEO_MILLIS = 3000;

    public interface Events {
        void onShown();

        void onRewarded();

        void onClosed();
    }

    private AdScreen() {
    }

    /** An ad: its description, the video time left, and a close button (back closes it too). */
    public static void showAd(Activity activity, String description, boolean rewarded, Events events) {
        Dialog dialog = new Dialog(activity);
        LinearLayout layout = layout(activity);
        line(layout, description);
        TextView video = line(layout, "video " + VIDEO_MILLIS / 1000 + " s");
        Button close = button(layout, "ads_close", "Close");
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(layout);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable ended = () -> {
            video.setText("video ended");
            if (rewarded) events.onRewarded();
        };
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(ended);
            events.onClosed();
        });
        dialog.show();
        events.onShown();
        handler.postDelayed(ended, VIDEO_MILLIS);
    }

    /** An information screen (ad inspector, mediation debugger): an activity of its own, closed with back. */
    public static void showInfo(Context context, Runnable onClosed, String... lines) {
        AdInfoActivity.onClosed = onClosed;
        context.startActivity(new Intent(context, AdInfoActivity.class).putExtra(AdInfoActivity.LINES, lines)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A question with two answers; back dismisses it with no answer. */
    public static void ask(Activity activity, String question, String yesId, String yes, String noId, String no,
                           Answer answer) {
        Dialog dialog = new Dialog(activity);
        LinearLayout layout = layout(activity);
        line(layout, question);
        Boolean[] chosen = {null};
        button(layout, yesId, yes).setOnClickListener(v -> {
            chosen[0] = true;
            dialog.dismiss();
        });
        button(layout, noId, no).setOnClickListener(v -> {
            chosen[0] = false;
            dialog.dismiss();
        });
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> answer.onAnswer(chosen[0]));
        dialog.show();
    }

    public interface Answer {
        /** true, false, or null when dismissed without an answer. */
        void onAnswer(Boolean yes);
    }

    private static LinearLayout layout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static TextView line(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
        return view;
    }

    private static Button button(LinearLayout layout, String idName, String text) {
        Context context = layout.getContext();
        Button button = new Button(context);
        button.setId(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        button.setText(text);
        layout.addView(button);
        return button;
    }
}
