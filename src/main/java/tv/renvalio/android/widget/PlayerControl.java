/*
 * A LinearLayout that inflates the classic player overlay into itself and forwards play/pause,
 * next and previous taps to one OnPlayerControlListener. Taps made before a listener is set are
 * dropped, since each click handler checks for null. setState only swaps the play/pause background
 * image, and the visibility setters let the host hide next or previous.
 */
package tv.renvalio.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import tv.renvalio.android.peach.moviekb.R;

public class PlayerControl extends LinearLayout implements IPlayerControl {
    private OnPlayerControlListener listener;
    private final Button mNext;
    private final Button mPlayPause;
    private final Button mPrevious;

    public PlayerControl(Context context) {
        super(context);
        // attachToRoot true adds the inflated views as children of this layout, which is why
        // findViewById on this view finds the buttons.
        LayoutInflater.from(context).inflate(R.layout.player_contol_classic, this, true);
        mPlayPause = (Button) findViewById(R.id.player_overlay_play);
        mPlayPause.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlayPause();
                }
            }
        });
        mNext = (Button) findViewById(R.id.player_overlay_next);
        mNext.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onRequestForNextVideo();
                }
            }
        });
        mPrevious = (Button) findViewById(R.id.player_overlay_previous);
        mPrevious.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onRequestForPreviousVideo();
                }
            }
        });
    }

    /**
     * Takes View visibility constants such as View.GONE.
     */
    public void setNextButtonVisibility(int visibility) {
        mNext.setVisibility(visibility);
    }

    @Override
    public void setOnPlayerControlListener(OnPlayerControlListener listener) {
        // Replaces any earlier listener; passing null makes later button taps do nothing.
        this.listener = listener;
    }

    public void setPreviousButtonVisibility(int visibility) {
        mPrevious.setVisibility(visibility);
    }

    @Override
    public void setState(boolean playing) {
        // While playing, the button shows the pause image, so its next tap reads as pause;
        // otherwise it shows the play image.
        if (playing)
            mPlayPause.setBackgroundResource(R.drawable.ic_pause);
        else
            mPlayPause.setBackgroundResource(R.drawable.ic_play);
    }
}
