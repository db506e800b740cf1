/*
 * createDialog wraps a FileSelectView in an AlertDialog; the view is a ListView that acts as its
 * own item-click listener. The dialog's positive button reports the folder the view currently
 * lists. The view keeps that folder in path and the rows in list, and refreshFileList always
 * rebuilds the two together. Clicks read the row maps back to decide whether to navigate or to
 * report. A file choice dismisses the dialog through the host Activity by the id given to
 * createDialog, so the dialog must have been shown as a managed dialog under that id.
 */
package tv.renvalio.android.ocher.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.renvalio.android.peach.moviekb.R;

/**
 * A folder browser in a dialog. The rows: the root, the parent (labelled with the current folder),
 * the folders, then the files whose suffix is in the filter (".wav;" style). A folder row opens the
 * folder; "确定" chooses the current folder and a file row chooses that file. The choice goes to the
 * callback as a Bundle with "path". The images map gives the icon of each row kind by the keys
 * sRoot, sParent, sFolder, a file suffix, and sEmpty for anything else.
 */
public class OpenFileDialog {
	public static final String sRoot = "/";
	public static final String sParent = "当前选择目录..";
	/**
	 * A suffix is taken after the last dot and so never contains one, which means the folder key
	 * "." cannot collide with a suffix key.
	 */
	public static final String sFolder = ".";
	public static final String sEmpty = "";

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffix, Map<String, Integer> images) {
		final FileSelectView view = new FileSelectView(context, id, callback, suffix, images);
		return new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reports the folder currently listed, not a selected row.
						view.choose(view.path);
					}
				}).setNegativeButton("取消", null).create();
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private final CallbackBundle callback;
		private final int dialogId;
		private final String suffix;
		private final Map<String, Integer> imageMap;
		/**
		 * Starts at the external storage root, which the constructor then lists.
		 */
		private String path = Environment.getExternalStorageDirectory().getPath();
		private final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		FileSelectView(Context context, int dialogId, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			super(context);
			this.dialogId = dialogId;
			this.callback = callback;
			// Lower-cased once so the match against lower-cased file suffixes ignores case; suffix
			// must not be null.
			this.suffix = suffix.toLowerCase();
			this.imageMap = images;
			setOnItemClickListener(this);
			refreshFileList(path);
		}

		/**
		 * Falls back to the sEmpty entry, then to 0 when neither key exists, and the row carries
		 * that 0 as its image.
		 */
		private int getImageId(String key) {
			if (imageMap.containsKey(key)) {
				return imageMap.get(key);
			} else if (imageMap.containsKey(sEmpty)) {
				return imageMap.get(sEmpty);
			}
			return 0;
		}

		private static Map<String, Object> row(String name, String path, int img) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", path);
			map.put("img", img);
			return map;
		}

		/** Lists the folder and makes it the current one; an unreadable folder changes nothing. */
		private void refreshFileList(String newPath) {
			// listFiles gives null for an unreadable path or a non-folder; then only the toast
			// shows, and path, list and adapter stay as they were.
			File[] files = new File(newPath).listFiles();
			if (files == null) {
				Toast.makeText(getContext(), "无权访问该目录", Toast.LENGTH_SHORT).show();
				return;
			}
			path = newPath;
			list.clear();
			List<Map<String, Object>> fileRows = new ArrayList<Map<String, Object>>();
			// At the root, the root and parent rows are omitted, so every row there is a folder or
			// a file.
			if (!sRoot.equals(path)) {
				list.add(row(sRoot, sRoot, getImageId(sRoot)));
				// The parent row stores the current path, and onItemClick goes up from it.
				list.add(row(sParent, path, getImageId(sParent)));
			}
			for (File file : files) {
				// Folders that cannot be listed are left out entirely, so they never appear as
				// rows.
				if (file.isDirectory() && file.listFiles() != null) {
					list.add(row(file.getName(), file.getPath(), getImageId(sFolder)));
				} else if (file.isFile()) {
					String name = file.getName();
					int dot = name.lastIndexOf('.');
					// For "Song.WAV" the suffix is "wav", and with the filter ".mp3;.wav;" the
					// test looks for ".wav;" and keeps the file. A name without a dot gets "" and
					// matches only if the filter holds ".;".
					String sf = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
					if (suffix.contains("." + sf + ";")) {
						fileRows.add(row(name, file.getPath(), getImageId(sf)));
					}
				}
			}
			// Files are collected separately and appended last, so all folders precede all files;
			// within each group the order is whatever listFiles returned.
			list.addAll(fileRows);
			// A fresh adapter is set on each refresh, and SimpleAdapter binds the Integer "img" to
			// the ImageView as a resource id.
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.filedialog_item,
					new String[] { "img", "name", "path" },
					new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path }));
		}

		private void choose(String chosenPath) {
			Bundle bundle = new Bundle();
			bundle.putString("path", chosenPath);
			callback.callback(bundle);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Root and parent rows are recognised by their name; any other row is a folder or a
			// file, judged from its path.
			String pt = (String) list.get(position).get("path");
			String fn = (String) list.get(position).get("name");
			if (fn.equals(sRoot)) {
				refreshFileList(sRoot);
			} else if (fn.equals(sParent)) {
				// getParent is null only at the top of the tree, so going up from there lands on
				// the root.
				String up = new File(pt).getParent();
				refreshFileList(up == null ? sRoot : up);
			} else if (new File(pt).isFile()) {
				((Activity) getContext()).dismissDialog(dialogId);
				choose(pt);
			} else {
				refreshFileList(pt);
			}
		}
	}
}
