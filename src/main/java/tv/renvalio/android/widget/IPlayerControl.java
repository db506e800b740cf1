/*
 * Player control contract: register an action listener and show playing state.
 */
package tv.renvalio.android.widget;

public interface IPlayerControl {
    void setOnPlayerControlListener(OnPlayerControlListener listener);
    void setState(boolean playing);
}
