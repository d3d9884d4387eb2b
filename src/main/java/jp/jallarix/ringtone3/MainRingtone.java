/*
 * Lists the mp3 files bundled in the app's assets, plays them on demand, and lets the user make
 * one the phone's ringtone, notification or alarm sound, or remove it again. At startup it reads
 * the three current default titles and builds the list; the adapter draws each row and marks it
 * when a default title contains the row's name. Tapping a row's select button opens a dialog.
 * Setting a sound copies the asset to external storage, registers or updates it in the media store
 * and makes it the default; deleting removes the media store row and the copied file. After each
 * action, initial() reloads the defaults and the list and clears the row flags, so the adapter
 * redraws from fresh state, while one MediaPlayer field serves every row and is replaced each time
 * playback stops.
 */
package jp.jallarix.ringtone3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.zucks.zucksAdnet.sdk.ZucksAdnetView;

public class MainRingtone extends Activity {

	/**
	 * Target folder under external storage; copies go into its ringtones subfolder, and this
	 * folder and its parent are created if missing.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/media/audio";

	/**
	 * Keys of each list row map: NAME_ holds the display name, and FILE_ holds the asset file name
	 * used to open and copy the sound.
	 */
	public static final String NAME_ = "name";
	public static final String FILE_ = "file";
	private ListView listview;
	private List<Map<String, String>> list;

	private ImageButton playingImageButton;

	/**
	 * Asset name of the file now playing, or empty when nothing is; a second tap on the same file
	 * only stops it.
	 */
	private String playingFileName = "";
	/**
	 * Per-row flags indexed by list position, where 1 marks a row as used by a default
	 * (settedPosition) or as playing (playPosition); both hold 20 entries, so row positions must
	 * stay below 20.
	 */
	private int[] settedPosition = new int[20];
	private int[] playPosition = new int[20];
	/**
	 * Titles of the current defaults as read by getDefaultRingtone; they are not null after that
	 * call, and rows are matched against them by substring.
	 */
	private String ringtone_default;
	private String notification_default;
	private String alarm_default;

	/**
	 * Parallel name arrays loaded from resources: index i of one array is the other form of the
	 * same ring name.
	 */
	private String[] ringName_en;
	private String[] ringName_ja;
	private MediaPlayer player;
	private MyAdapter adapter;
	private LinearLayout adLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
        adLayout = findViewById(R.id.adLayout);
        setAdsRandom();

        /* set the two Strings array */
		ringName_en = getResources().getStringArray(R.array.ring_name_en);
		ringName_ja = getResources().getStringArray(R.array.ring_name_x);

		// Defaults are read before the adapter is created because getView tests each row against
		// them.
		getDefaultRingtone();
		getRingsFromAssets();

		player = new MediaPlayer();
		listview = findViewById(R.id.list_ringtones);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);

	}

    public void setAdsRandom() {
    	// Picks one of the two ad sources with even odds: nextInt(100) gives 0 to 99, so 37 % 2 =
    	// 1 selects Zucks and 42 % 2 = 0 selects AdMob.
    	switch (new Random().nextInt(100) % 2) {
			case 0:
				setAdmob();
				break;
			case 1:
				setZucks();				
				break;
			default: break;
    	}
    }
    
    public void setAdmob() {
    	// The banner comes from its own layout, is added to the ad slot and is loaded with a
    	// default request.
    	AdView av = (AdView)getLayoutInflater().inflate(R.layout.ad_admob, null);
		adLayout.addView(av);
		AdRequest adRequest = new AdRequest();
		av.loadAd(adRequest);
    }
    
    public void setZucks() {
    	ZucksAdnetView zav = (ZucksAdnetView)getLayoutInflater().inflate(R.layout.ad_zucks, null);
		adLayout.addView(zav);
    }

	/**
	 * Brings state back in line after a change to the defaults: clears the default titles, reloads
	 * them and the asset list, and zeroes both flag arrays so getView recomputes every mark.
	 */
	private void initial() {
		ringtone_default = "";
		notification_default = "";
		alarm_default = "";
		list.clear();
		getDefaultRingtone();
		getRingsFromAssets();

		for (int i = 0; i < settedPosition.length; i++) {
			settedPosition[i] = 0;
		}
		for (int i = 0; i < playPosition.length; i++) {
			playPosition[i] = 0;
		}

	}

	private void getRingsFromAssets() {

		// A new list is built on each call; the adapter reads this field on every call, so it sees
		// the new list.
		list = new ArrayList<Map<String, String>>();
		String[] files;
		try {

			// Lists only the top level of the assets folder; if listing fails, the list stays
			// empty.
			files = this.getResources().getAssets().list("");
			for (int i = 0; i < files.length; i++) {
				String file = files[i];

				// Any name containing .mp3 anywhere counts. The display name is the part before
				// the first dot, so bell.mp3 gives bell, which changeToJaName then maps to its
				// other form, or to an empty string when bell is not in the en array.
				if (file.contains(".mp3")) {
					HashMap<String, String> hashMap = new HashMap<String, String>();

					// get the name of the mp3 file
					String nameMP3[] = file.split("\\.");
					String theName = nameMP3[0];
					// replace en name with ja name
					theName = changeToJaName(theName);
					hashMap.put(NAME_, theName);
					hashMap.put(FILE_, file);

					list.add(hashMap);
				}
			}
		} catch (IOException e) {

		}

	}

	/**
	 * The usedAs flags say whether the ringtone, notification or alarm default already uses this
	 * ring; they light the matching icons and are passed on to deleteRing.
	 */
	public void selectalert(final int id, final Boolean usedAsRingtone,
			final Boolean usedAsNotification, final Boolean usedAsAlarm) {
		// Rows are looked up by list position, so id must be a valid index into the current list.
		final String theName = list.get(id).get(NAME_);
		final String theFile = list.get(id).get(FILE_);
		final String newName = changeToEnName(theName);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		View view= getLayoutInflater().inflate(R.layout.dialog_ring, null);
		final ImageButton ringtone = view.findViewById(R.id.ringtone);
		final ImageButton notification = view.findViewById(R.id.notification);
		final ImageButton alarm = view.findViewById(R.id.alarm);
		final ImageButton delete = view.findViewById(R.id.deleteRingtone);
		// Only the on state is set here; otherwise each button keeps its layout's default
		// background.
		if (usedAsRingtone) ringtone.setBackgroundResource(R.drawable.ringtone_on);
		if (usedAsNotification) notification.setBackgroundResource(R.drawable.notification_on);
		if (usedAsAlarm) alarm.setBackgroundResource(R.drawable.alarm_on);
		TextView ringName=view.findViewById(R.id.ringName);
		ringName.setText(theName);
		ab.setView(view);
		
		// The dialog is created once here so that each button's listener can dismiss it before
		// acting.
		final AlertDialog alertDialog  = ab.create();
		
		 
		ringtone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	alertDialog.dismiss();
            	// Does nothing when the current ringtone title already contains either name form.
            	if (!ringtone_default.contains(theName) && !ringtone_default.contains(newName)) {
            		CopyTheRingFromAssets("/ringtones/", theFile);
            		
            		
            		File file = new File(path + "/" + "ringtones" + "/"
            				+ theFile);
            		setMyRingtone(file, theName, 1, usedAsRingtone, usedAsNotification, usedAsAlarm);
            		Toast
					.makeText(
							MainRingtone.this,
							theName
									+ getString(R.string.setted_ringtong),
							Toast.LENGTH_SHORT).show();
            		
    				// Reload and redraw so the row's checked icon reflects the new default.
    				initial();
    				adapter.notifyDataSetChanged();
    				listview.invalidate();
            	}
            }
        });
		notification.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
    			alertDialog.dismiss();
    			// Skipped when the notification title already contains the displayed name.
    			if (!notification_default.contains(theName)) {
    				// All three kinds copy to the same ringtones folder, and an existing copy is
    				// reused.
    				CopyTheRingFromAssets("/ringtones/", theFile);
    				File file = new File(path + "/" + "ringtones" + "/"
    						+ theFile);
    				setMyRingtone(file, theName, 2, usedAsRingtone, usedAsNotification, usedAsAlarm);
    				Toast
    						.makeText(
    								MainRingtone.this,
    								theName
    										+ getString(R.string.setted_notification),
    								Toast.LENGTH_SHORT).show();
    				initial();
    				adapter.notifyDataSetChanged();
    				listview.invalidate();
    			}
            }
		});
		alarm.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
            			alertDialog.dismiss();
            			if (!alarm_default.contains(theName)) {
            				CopyTheRingFromAssets("/ringtones/", theFile);
            				File file = new File(path + "/" + "ringtones" + "/"
            						+ theFile);
            				setMyRingtone(file, theName, 3, usedAsRingtone, usedAsNotification, usedAsAlarm);
            				Toast
            						.makeText(
            								MainRingtone.this,
            								theName
            										+ getString(R.string.setted_alarm),
            								Toast.LENGTH_SHORT).show();
            				initial();
            				adapter.notifyDataSetChanged();
            				listview.invalidate();
            			}
             }
		});
		delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
		    	alertDialog.dismiss();
		    	// The media store entry is removed and the affected defaults reset before the
		    	// copied file itself is deleted.
		    	deleteRing(theName, usedAsRingtone, usedAsNotification, usedAsAlarm);
				File fileRing = new File(path + "/" + "ringtones" + "/"
						+ theFile);
				if (fileRing.exists()) {
					fileRing.delete();
				}

				Toast.makeText(MainRingtone.this,
						theName + getString(R.string.deleted),
						Toast.LENGTH_SHORT).show();
				initial();
				adapter.notifyDataSetChanged();
				listview.invalidate();
            }
        });
		alertDialog.show();
	}

	private void CopyTheRingFromAssets(String parentFileName, String fileName) {

		// Creates the media folder, then the target folder, then the subfolder, each only when it
		// does not exist yet.
		File media = new File(path).getParentFile();
		if (!media.exists())
			media.mkdirs();
		File file1 = new File(path);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		try {

			// parentFileName already carries slashes, which doubles a slash in the path; File
			// normalises it.
			File file = new File(path + "/" + parentFileName);
			if (!file.exists()) {
				file.mkdirs();
			}

			File mp3 = new File(file, fileName);
			// An existing file of that name is treated as a complete copy and left as it is.
			if (!mp3.exists()) {
				InputStream in = getAssets().open(fileName);
				OutputStream out = null;
				try {
					out = new FileOutputStream(mp3);

					byte[] buf = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					// A partial copy is removed so that it is not reused as if complete.
					mp3.delete();
					throw e;
				} finally {
					// Both streams close whether or not the copy succeeded; a rethrown error is
					// then logged by the outer catch.
					in.close();
					if (out != null) {
						out.close();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMyRingtone(File file, String name, int kind, Boolean usedAsRingtone,
			Boolean usedAsNotification, Boolean usedAsAlarm) {
		// kind 1 maps to ringtone, 2 to notification, and any other value, including 3, to alarm.
		int type = RingtoneManager.TYPE_ALL;
		if (kind == 1) {
			type = RingtoneManager.TYPE_RINGTONE;
		} else if (kind == 2) {
			type = RingtoneManager.TYPE_NOTIFICATION;
		} else {
			type = RingtoneManager.TYPE_ALARM;
		}

		final RingtoneManager ringtoneManager = new RingtoneManager(
				getApplicationContext());
		// DRM files are included so the title search below covers them too.
		ringtoneManager
				.setIncludeDrm(true);
		final Cursor cursor = ringtoneManager.getCursor();
		// start before the first row so the loop checks every row
		cursor.moveToPosition(-1);

		int id = 0;
		Boolean searching = true;

		String newName = changeToEnName(name);
		// Stops at the first row whose title equals either name form; id stays 0 when no row
		// matches.
		while (cursor.moveToNext() && searching) {
			if (name.equals(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))
					|| newName.equals(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))) {
				id = cursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
				searching = false;
			}
		}

		// The row is flagged for all three uses whatever kind is being set.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);

		// An id of 0 means no match, so a new media store row is inserted and its uri becomes the
		// default; otherwise the found row is updated through a uri built from its id, and that
		// uri is used.
		if (id == 0) {
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
					.getAbsolutePath());
			Uri newUri = getContentResolver().insert(uri, values);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
		} else {
			Uri uri = Uri.parse("content://media/external/audio/media/" + id);
			getContentResolver().update(uri, values, null, null);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		}
	}

	public void getDefaultRingtone() {
		// Each lookup has its own try, so a failure on one type still lets the others be read.
		try {
			Uri uri_ringtone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			Ringtone mRingtone = RingtoneManager.getRingtone(
					getApplicationContext(), uri_ringtone);
			ringtone_default = mRingtone.getTitle(this);
		} catch (Exception e) {
		}

		try {
			Uri uri_notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone mRingtone = RingtoneManager.getRingtone(
					getApplicationContext(), uri_notification);
			notification_default = mRingtone.getTitle(this);
		} catch (Exception e) {
		}

		try {
			Uri uri_alarm = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			Ringtone mRingtone = RingtoneManager.getRingtone(
					getApplicationContext(), uri_alarm);
			alarm_default = mRingtone.getTitle(this);
		} catch (Exception e) {
		}

		// Titles still null after a failed lookup or a null title become empty strings, so the
		// contains calls elsewhere never receive null.
		if (ringtone_default == null) ringtone_default = "";
		if (notification_default == null) notification_default = "";
		if (alarm_default == null) alarm_default = "";
	}

	public void deleteRing(String name, Boolean usedAsRingtone, Boolean usedAsNotification,
			boolean usedAsAlarm) {
		final RingtoneManager ringtoneManager = new RingtoneManager(
				getApplicationContext());
		ringtoneManager
				.setIncludeDrm(true);
		final Cursor cursor = ringtoneManager.getCursor();
		// start before the first row so the loop checks every row
		cursor.moveToPosition(-1);
		
		String newName = changeToEnName(name);
		// Unlike setMyRingtone, this loop does not stop at a match, so every row whose title
		// equals either name form is deleted.
		while (cursor.moveToNext()) {
			if (name.equals(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))
					|| newName.equals(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX))) {
				int id = cursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
				Uri uri = Uri.parse("content://media/external/audio/media/");
				String where = MediaStore.Audio.Media._ID + " = " + id;
				getContentResolver().delete(uri, where, null);

				// For each default this ring held, a ring that the manager reports as valid is set
				// in its place.
				Uri uri_r = RingtoneManager.getValidRingtoneUri(this);
				if (usedAsRingtone) {
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_RINGTONE, uri_r);
				}
				if (usedAsNotification) {
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_NOTIFICATION, uri_r);
				}
				if (usedAsAlarm) {
					RingtoneManager.setActualDefaultRingtoneUri(this,
							RingtoneManager.TYPE_ALARM, uri_r);
				}
			}
		}	
	}

	/**
	 * Linear search of the en array; returns the ja entry at the same index, or an empty string
	 * when there is no match.
	 */
	public String changeToJaName(String name) {
		String newName = "";
		for (int i=0; i<ringName_en.length; i++) {
			if (name.equals(ringName_en[i])) {
				newName = ringName_ja[i];
				break;
			}
		}
		return newName;
	}
	
	/**
	 * The reverse of changeToJaName; the two arrays must be parallel and of equal length, because
	 * the index found in one is read from the other.
	 */
	public String changeToEnName(String name) {
		String newName = "";
		for (int i=0; i<ringName_ja.length; i++) {
			if (name.equals(ringName_ja[i])) {
				newName = ringName_en[i];
				break;
			}
		}
		return newName;
	}

	/**
	 * Draws one row per list entry and reads the outer list and flag arrays directly, so calling
	 * initial() and then notifyDataSetChanged is what refreshes it.
	 */
	public class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int id, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// Row views are reused: the holder caches the three child views on first inflation and
			// is read back from the tag after that.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_ring, null);

				holder.playStop = convertView.findViewById(R.id.play_stop);
				holder.select = convertView.findViewById(R.id.select);
				holder.name = convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = list.get(id).get(NAME_);
			holder.name.setText(name);

			String newName = changeToEnName(name);
			
			// A row counts as used when any default title contains its name in either form; this
			// flag is only ever set here, and only initial() clears it.
			if (ringtone_default.contains(name)
					|| notification_default.contains(name)
					|| alarm_default.contains(name)
					|| ringtone_default.contains(newName)
					|| notification_default.contains(newName)
					|| alarm_default.contains(newName)) {
				settedPosition[id] = 1;
			}

			if (settedPosition[id] == 1) {
				holder.select.setBackgroundResource(R.drawable.checked);
			} else {
				holder.select.setBackgroundResource(R.drawable.add);
			}

			if (playPosition[id] == 1) {
				holder.playStop.setBackgroundResource(R.drawable.pause);
			} else {
				holder.playStop.setBackgroundResource(R.drawable.play);
			}

			// New listeners are attached on every bind because a reused view may now show a
			// different position.
			holder.playStop.setOnClickListener(new PlayStopListener(id));
			holder.select.setOnClickListener(new SelectListener(id));

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		class PlayStopListener implements View.OnClickListener {

			private int id = 0;

			public PlayStopListener(int pos) {
				id = pos;
			}

			@Override
			public void onClick(View view) {

				final String thefile = list.get(id).get(FILE_);
				ImageButton ib = (ImageButton) view;

				// A playing sound is stopped by releasing the player and creating a new one; the
				// old button's row index, kept in its tag, is used to clear that row's flag.
				if (player.isPlaying()) {
					int playingId = (Integer) playingImageButton.getTag();
					playPosition[playingId] = 0;
					playingImageButton.setBackgroundResource(R.drawable.play);
					player.release();

					player = new MediaPlayer();

					// Tapping the playing row again only stops it; tapping a different row goes on
					// to start that row's file.
					if (playingFileName.equals(thefile)) {
						playingFileName = "";
						return;
					}
				}

				try {
					player.reset();
					// openFd needs the asset to be stored uncompressed in the package; the offset
					// and length pick that file out of the package file.
					AssetFileDescriptor afd = MainRingtone.this.getAssets()
							.openFd(thefile);

					try {
						player.setDataSource(afd.getFileDescriptor(), afd
								.getStartOffset(), afd.getLength());
					} finally {
						// The descriptor can be closed once setDataSource has taken it or failed.
						afd.close();
					}

					// Loops until it is stopped by another play tap, a select tap or the player
					// being released when the screen closes.
					player.setLooping(true);
					player.prepare();
					player.start();

					playPosition[id] = 1;

					ib.setBackgroundResource(R.drawable.pause);
					// Remembered so the next tap can tell the same file from another one and find
					// the button to reset.
					playingFileName = thefile;
					playingImageButton = ib;
					playingImageButton.setTag(Integer.valueOf(id));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		class SelectListener implements View.OnClickListener {

			private int id = 0;

			public SelectListener(int pos) {
				id = pos;
			}

			@Override
			public void onClick(View v) {

				// Any playing sound is stopped and its row reset before the dialog opens.
				if (player.isPlaying()) {
					player.stop();
					player.release();
					player = new MediaPlayer();
					playingFileName = "";
					playingImageButton.setBackgroundResource(R.drawable.play);
					int playingId = (Integer)playingImageButton.getTag();
					playPosition[playingId] = 0;
				}
				
				Boolean usedAsRingtone = false;
				Boolean usedAsNotification = false;
				Boolean usedAsAlarm = false;
				
				// The flags are only computed for rows that getView marked as used; other rows
				// open the dialog with all three flags false.
				if (settedPosition[id] == 1) {
					String name = list.get(id).get(NAME_);
					String newName = changeToEnName(name);
					
					if (ringtone_default.contains(name) || ringtone_default.contains(newName)) {
						usedAsRingtone = true;
					}
					if (notification_default.contains(name) || notification_default.contains(newName)) {
						usedAsNotification = true;
					}
					if (alarm_default.contains(name) || alarm_default.contains(newName)) {
						usedAsAlarm = true;
					}
					
					
				}
				
				
				
				selectalert(id, usedAsRingtone, usedAsNotification, usedAsAlarm);
			}

		}

		class ViewHolder {
			TextView name;
			ImageButton playStop;
			ImageButton select;
		}

	}
	
	@Override
	public void finish() {
		// Releases the shared player when the screen is closed with finish.
		player.release();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// A rotation or the system destroys the screen without finish, so the player goes here too.
		player.release();
		super.onDestroy();
	}

}
