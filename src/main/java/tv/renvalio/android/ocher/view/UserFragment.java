package tv.renvalio.android.ocher.view;

import android.support.v4.app.Fragment;

public class UserFragment extends Fragment {
}
