/*
 * Shows the forum boards in a list and opens a board's topic list when one is tapped. onCreateView
 * builds the list and its adapter, plus an HHApiListLoader over BoardListApi. It registers that
 * loader with the NetworkMgr singleton as an API-call listener, then calls init. onDestroy
 * unregisters the loader, so the two calls must stay paired. setListData replaces the adapter's
 * list wholesale, and the click handler reads that same list, so a position in the list view maps
 * directly to a board.
 */
package tv.renvalio.android.ocher.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.api.BoardListApi;
import tv.renvalio.android.data.Board;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicListActivity;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.android.widget.IHHListAdapter;
import tv.renvalio.android.widget.ImageAdapter;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * The forum tab: the boards, each with its topic and comment counts. A board opens its topic list.
 */
public class BoardFragment extends Fragment {
    private HHApiListLoader<Board> boardListLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_tab_board, null);
        ListView listView = (ListView) view.findViewById(R.id.BoardList);
        final BoardAdapter adapter = new BoardAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes the adapter's current list directly; no header views are
                // added to this ListView, so no offset is needed.
                Board board = adapter.getListData().get(position);
                Intent intent = new Intent(getActivity(), TopicListActivity.class);
                // The receiving screen gets the board under the extras "board_id" and "title", and
                // these keys are the contract with it.
                intent.putExtra("board_id", board.getId());
                intent.putExtra("title", board.getName());
                startActivity(intent);
            }
        });

        boardListLoader = new HHApiListLoader<Board>(adapter, listView, new BoardListApi());
        boardListLoader.setLoadOnce(true);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(boardListLoader);
        boardListLoader.init();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the loader stops receiving API-call
        // callbacks once the fragment is destroyed.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(boardListLoader);
    }

    /**
     * Holds the boards as a list that can be swapped out; it starts empty, so getCount is 0 before
     * the first load.
     */
    private static class BoardAdapter extends ImageAdapter implements IHHListAdapter<Board> {
        private final LayoutInflater inflater;
        private List<Board> boards = new ArrayList<Board>();

        BoardAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDefaultImageResource() {
            return R.drawable.default_image;
        }

        @Override
        public int getCount() {
            return boards.size();
        }

        @Override
        public Object getItem(int position) {
            return boards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered, and every field
            // below is rewritten on each call so no earlier board's text or image lingers.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.board_element, null);
            }
            Board board = boards.get(position);
            ((TextView) convertView.findViewById(R.id.Title)).setText(board.getName());
            ((TextView) convertView.findViewById(R.id.Statics)).setText(
                    board.getTopicCount() + " 个话题 · " + board.getTopicCommentCount() + " 条回复");
            // A board without an image passes a null URL to loadImage instead of failing on
            // getUrl.
            loadImage(board.getImage() == null ? null : board.getImage().getUrl(),
                    (ImageView) convertView.findViewById(R.id.Image));
            return convertView;
        }

        @Override
        public boolean setListData(List<Board> list) {
            // The list is kept by reference, not copied, so later changes the caller makes to it
            // show up here.
            boards = list;
            notifyDataSetChanged();
            return false;
        }

        @Override
        public List<Board> getListData() {
            return boards;
        }
    }
}
