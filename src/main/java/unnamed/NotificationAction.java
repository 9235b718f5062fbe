package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

public class NotificationAction {

    public final int semanticAction;
    public boolean allowGeneratedReplies = true;
    public PendingIntent actionIntent;
    public boolean showsUserInterface;
    public int icon;
    public CharSequence title;
    public final Bundle extras;
    public final NotificationActionCompat[] remoteInputs;
    public final NotificationActionCompat[] dataOnlyRemoteInputs;

    /**
     * The title is passed through limitCharSequenceLength. Actions built here have no remote
     * inputs and semantic action 0, show user interface, and allow generated replies.
     */
    public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        Bundle bundle = new Bundle();
        this.allowGeneratedReplies = true;
        this.icon = icon;
        this.title = NotificationText.limitCharSequenceLength(title);
        this.actionIntent = actionIntent;
        this.extras = bundle;
        this.remoteInputs = null;
        this.dataOnlyRemoteInputs = null;
        this.showsUserInterface = true;
        this.semanticAction = 0;
        this.allowGeneratedReplies = true;
    }

}
