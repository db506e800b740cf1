/*
 * Shows a TopicFragment filling the activity's content area. The fragment reads its parameters
 * from this activity's intent itself, so the activity hands it nothing.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.ocher.view.TopicFragment;

/**
 * Hosts a TopicFragment, which reads this activity's intent: board_id, topic_relatedObject_Id,
 * topic_relatedObject_name, topic_relatedObject_type, topic_tag_names and title.
 */
public class TopicListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation: after a restore the fragment manager re-adds the saved
        // fragment, and adding another here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicFragment()).commit();
        }
    }
}
