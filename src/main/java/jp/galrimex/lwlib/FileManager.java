/*
 * Lets the user pick an image file from device storage and returns its path to the calling
 * activity. A background search thread fills SearchFileList according to the search mode and
 * publishes it as FileList, then posts to ImageSearchHandler so the UI thread can install an
 * ImageAdapter; folder browsing instead builds FileList directly on the UI thread. As grid cells
 * appear, getView queues thumbnail requests in LoadList, a second worker thread decodes them one
 * at a time, and handler stores each result in a static ring cache and shows it. StopSearch joins
 * the previous search thread through the static CancelSearch flag before a new search starts.
 */
package jp.galrimex.lwlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class FileManager extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener
{
	/**
	 * Index into the three SEARCH_MODE values; it matches the position of the choice in the
	 * CreateSearchList dialog and is persisted under "file_manager_search_mode".
	 */
	private int							SearchMode;

    final static int 					IMAGE_SPACING = 10;

    /**
     * Items the grid shows. It is null while a search runs or after a cancelled one; getCount
     * reports that as zero and the thumbnail worker pauses.
     */
    private ArrayList<FILE_PARAM> 		FileList = null;
    /**
     * Built by ExecSearch on the search thread and copied into FileList only after sorting, and
     * only when the search was not cancelled.
     */
    private ArrayList<FILE_PARAM> 		SearchFileList = null;

    private GridView 					gridView;

    private ProgressDialog 				progressDialog = null;
    /**
     * Static, so later searches and activity instances reuse the folder scan until refresh sets it
     * back to null.
     */
    private static ArrayList<String>	ImageFolderList = null;
	private String						Select;
	/**
	 * Static and volatile because the UI thread sets it while the recursive scans on the search
	 * thread poll it between directory entries.
	 */
	private static volatile Boolean		CancelSearch = false;
	private static Thread				SearchThread = null;
    private String						RootPath;
	/**
	 * Thumbnail target edge in pixels; it drives both the decode sample size and the number of
	 * cache slots.
	 */
	private int							ImageWidth;

	/**
	 * Ring buffer of decoded thumbnails shared across instances; only the first CacheCount slots
	 * are used.
	 */
	static Thumbnail[]					Cache = new Thumbnail[FileManager.CACHE_COUNT_MAX];
	static int							CacheCount = 0;
	static int							CacheIndex = 0;
	
    final static int					SEARCH_MODE_ALL_IMAGE = 0;
    final static int					SEARCH_MODE_IMAGE_FOLDER = 1;
    final static int					SEARCH_MODE_ALL_FOLDER = 2;

    final static int					SEARCH_HANDLER_CREATE_THREAD = 0;
    final static int					SEARCH_HANDLER_END_SEARCH = 1;
    
    final static int					FILE_TYPE_FOLDER = 0;
    final static int					FILE_TYPE_FOLDER_UP = 1;
    final static int					FILE_TYPE_IMAGE = 2;

    final static int					CACHE_COUNT_MAX = 200;
    final static int					CACHE_SIZE = 2 * 1024 * 1024;	// ２Ｍバイト

	private SharedPreferences Pref;
    
	/**
	 * True when the JVM architecture property names an ARM processor in either case.
	 */
	static boolean IsArm()
	{
		String prop = System.getProperty("os.arch");
		return prop.contains("arm") || prop.contains("ARM"); 
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.file_manager);

        gridView = (GridView)findViewById(R.id.grid_view);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        Pref = PreferenceManager.getDefaultSharedPreferences(this);
        Select = null;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);		//ﾃﾞｨｽﾌﾟﾚｲﾒﾄﾘｯｸの取得
        ImageWidth = 64;
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image);	// Loading Image
    	// With ImageWidth 64, one ARGB thumbnail takes 64*64*4 = 16384 bytes, so 2097152 / 16384
    	// gives 128 slots, below the 200-slot cap.
    	CacheCount = CACHE_SIZE / (ImageWidth * ImageWidth * 4);
    	if (CacheCount > CACHE_COUNT_MAX)
    	{
    		CacheCount = CACHE_COUNT_MAX;
    	}
        SearchMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("file_manager_search_mode",SEARCH_MODE_ALL_IMAGE);
        gridView.setNumColumns(4);

        gridView.setOnItemClickListener(this);

        // The loader thread starts first, so it is already polling LoadList when the first search
        // ends and the grid asks for thumbnails.
        CreateLoadImageThread();
        CreateSearchThread();
    }
    
	// 画像検索スレッド
	void CreateSearchThread()
	{
		// Shows a cancellable spinner, stops any earlier search, then runs ExecSearch on a fresh
		// thread; ImageSearchHandler dismisses the spinner when END_SEARCH arrives.
		String message,cancel;
		if (Locale.getDefault().equals(Locale.JAPAN))
		{
			message = "画像データを探しています...\n(内蔵ストレージ、SDカード)";
			cancel = "キャンセル";
		}
		else
		{
			message = "Image Search...\n(Storage, SD card)";
			cancel = "Cancel";
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setButton(DialogInterface.BUTTON2, cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Raising the flag makes the scans return early, and the picker falls back to
				// browsing the root directory.
				CancelSearch = true;
				
				CreateFileList("/");
				TextView textView = (TextView)findViewById(R.id.directory);
				textView.setText("/");
			}
		});
		progressDialog.show();

		// This must run before the new thread starts, because StopSearch joins the old thread and
		// then clears the cancel flag that the new search reads.
		StopSearch();
		// The search drops FileList, so the grid lets go of it first.
		gridView.setAdapter(null);
		
        SearchThread = new Thread(new Runnable()
        {
			public void run()
			{
	    		ExecSearch();
			}
        });
        SearchThread.start();
	}

	// Ends a search that still runs, so that one search at a time uses the lists, then clears the
	// cancel flag for the next.
	void StopSearch()
	{
		CancelSearch = true;
		try
		{
			if (SearchThread != null) SearchThread.join();
		}
		catch (InterruptedException e)
		{
		}
		// A stopped search may already have posted its end message; removing it keeps that stale
		// result from rebuilding the grid and dismissing the new spinner.
		ImageSearchHandler.removeMessages(SEARCH_HANDLER_END_SEARCH);
		CancelSearch = false;
	}

	/**
	 * Drops the current list and the pending thumbnail requests for its cells, then fills
	 * SearchFileList by mode and always posts END_SEARCH. All-image mode adds the images lying
	 * directly in each collected folder. Image-folder mode adds one entry per folder. All-folder
	 * mode adds nothing here, because the handler lists the root instead.
	 */
	void ExecSearch()
	{
		if (FileList != null) FileList.clear();
		FileList = null;
		if (LoadList != null) LoadList.clear();
		SearchFileList = new ArrayList<FILE_PARAM>();

    	switch (SearchMode)
    	{
    	case SEARCH_MODE_ALL_IMAGE:
        	CreateImageFolderList();
        	for (int j=0;j<ImageFolderList.size();j++)
        	{
        		ImageSearch(ImageFolderList.get(j));
        	}
    		break;
    	case SEARCH_MODE_IMAGE_FOLDER:
        	CreateImageFolderList();
        	CreateImageFolder();
    		break;
    	case SEARCH_MODE_ALL_FOLDER:
    		break;
    	}

    	// A cancelled search leaves FileList null, so a partial result is never shown.
    	if (!CancelSearch)
    	{
			Collections.sort(SearchFileList, new DataComparator());
			FileList = SearchFileList;
    	}
		ImageSearchHandler.sendEmptyMessage(SEARCH_HANDLER_END_SEARCH);				
	}

	private Handler ImageSearchHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SEARCH_HANDLER_CREATE_THREAD:
				CreateSearchThread();
				break;

			case SEARCH_HANDLER_END_SEARCH:	//ﾌｫﾙﾀﾞ探し終了

				// An empty RootPath marks the grid as a search result, so the label shows the mode
				// name rather than a path.
				RootPath = "";
	    		TextView textView = (TextView)findViewById(R.id.directory);

	    		switch (SearchMode)
	    		{
	        	case SEARCH_MODE_ALL_IMAGE:
	        		textView.setText("All Image");
	        		break;
	    		case SEARCH_MODE_IMAGE_FOLDER:
	        		textView.setText("Image Folder");
	        		break;
	        	case SEARCH_MODE_ALL_FOLDER:
		    		CreateFileList("/");
	        		break;
	    		}

		    	try
		    	{
					// A new adapter makes the grid reread FileList and its count.
					gridView.setAdapter(new ImageAdapter(FileManager.this));
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
                }
		    	catch (Exception e)
		    	{
				}
				break;
			}
		}
	};

	/**
	 * Reports whether any line of /proc/mounts contains path as a substring, so a path also
	 * matches any line that merely includes it. A missing /proc/mounts raises a RuntimeException.
	 */
	public static boolean isMounted(final String path)
	{
	    Scanner scanner = null;
	    try
	    {
	        File mounts = new File("/proc/mounts");
	        scanner = new Scanner(new FileInputStream(mounts));
    	    while (scanner.hasNextLine())
        	{
            	String str = scanner.nextLine();
            	if (str.contains(path))
            	{
            		return true;
            	}
            }
        }
	    catch (FileNotFoundException e)
	    {
	        throw new RuntimeException(e);
	    }
	    finally
	    {
        	if (scanner != null)
        	{
            	scanner.close();
            }
	    }

		return false;
	}

	/**
	 * Collects the mount points of dev_mount and fuse_mount entries in vold.fstab, keeping each
	 * one once, in file order.
	 */
	private List<String> getStoragePaths()
	{
	    List<String> res = new ArrayList<String>();
	    Scanner scanner = null;
	    try
	    {
	        scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
    	    while (scanner.hasNextLine())
        	{
            	String line = scanner.nextLine();
            	if (line.startsWith("dev_mount") || line.startsWith("fuse_mount"))
            	{
                	// Expects lines of the form "dev_mount <label> <mount point> ...". Tabs become
                	// spaces, and a run of spaces splits once, so the mount point is at index 2. A
                	// missing file yields an empty list.
                	String s = line.replaceAll("\t"," ");
                	String[] paths = s.split(" +");
	                String path = paths[2];
	                if (!res.contains(path))
	                {
            	        res.add(path);
                	}
            	}
	        }
	    }
    	catch (FileNotFoundException e)
    	{
    	}
    	finally
    	{
	        if (scanner != null)
	        {
    	        scanner.close();
        	}
    	}
    	return res;
	}
    
    /**
     * Builds the static folder list only once. It scans primary external storage, then each other
     * vold.fstab mount point that /proc/mounts lists. Removing the primary path from that list
     * first keeps it from being scanned twice.
     */
    void CreateImageFolderList()
    {
    	if (ImageFolderList != null)
    	{
    		return;
    	}

    	ImageFolderList = new ArrayList<String>();
    	SearchImageFolder(Environment.getExternalStorageDirectory().getPath());

    	List<String> res = getStoragePaths();
    	res.remove(Environment.getExternalStorageDirectory().getPath());

    	for (int j=0;j<res.size();j++)
    	{
    		if (isMounted(res.get(j)))
    		{
    			SearchImageFolder(res.get(j));
    		}
    	}
    }

    // Build folder entries from the image folder list
    void CreateImageFolder()
    {
    	// Labels each entry with its last path segment, so "/sdcard/DCIM" shows as "DCIM"; a path
    	// ending in '/', such as "/", keeps its full text.
    	for (int j=0;j<ImageFolderList.size();j++)
    	{
    		String path;
    		FILE_PARAM fp = new FILE_PARAM();
    		path = ImageFolderList.get(j);
    		int PathPos = path.lastIndexOf('/');
    		if (PathPos != -1 && PathPos < path.length() - 1)
    		{
    			path = path.substring(PathPos + 1);
    		}
    		else
    		{
    			path = ImageFolderList.get(j);
    		}
    		fp.SetParam(ImageFolderList.get(j), path, 0, FILE_TYPE_FOLDER);
    		SearchFileList.add(fp);
    	}
    }

    /**
     * Adds each image lying directly in each collected folder to SearchFileList, as the all-image
     * case of ExecSearch does.
     */
    void CreateList()
    {
    	for (int j=0;j<ImageFolderList.size();j++)
    	{
    		ImageSearch(ImageFolderList.get(j));
    	}
    }

    // Collect folders that contain images
    void SearchImageFolder(String fileName)
    {
        // Recurses into readable, non-hidden subfolders and adds fileName at most once, when its
        // first image file is seen; the local flag then skips the list lookup for the remaining
        // files. A null listing, for an unreadable entry or a non-directory, ends the branch.
        File dir = new File(fileName);
        File[] files = dir.listFiles();
        boolean IsImage = false;

        if (!CancelSearch && files != null)
        {
            for (File f: files)
            {
	        	if (CancelSearch)
	        	{
	        		return;
	        	}
            	if (f.canRead())
            	{
                	if (f.isDirectory())
                	{
                		String str = f.getName();
                		// File names are never empty, so charAt(0) is in range; names starting
                		// with '.' are skipped.
                		if (str.charAt(0) != '.')	// Skip hidden folders
                		{
                			SearchImageFolder(fileName + "/" + f.getName());	// Recursive Search
                		}
                	}
                	else
                	{
                		if (!IsImage && IsImage(f.getName()))
                		{
                			if (ImageFolderList.indexOf(fileName) == -1)
                			{
                				ImageFolderList.add(fileName);
	    						IsImage = true;
                			}
                		}
                	}
                }
            }
        }
    }

    /**
     * Examines only the direct children of the folder, not its subfolders; each image gets its
     * full path and its bare file name.
     */
    void ImageSearch(String fileName)
    {
        File dir = new File(fileName);
        File[] files = dir.listFiles();

        if (!CancelSearch && files != null)
        {
            for (File f: files)
            {
	        	if (CancelSearch)
	        	{
	        		return;
	        	}
	        	if (f.canRead())
            	{
                	if (!f.isDirectory())
                	{
                		if (IsImage(f.getName()))
                		{
    	    				FILE_PARAM fp = new FILE_PARAM();
        					fp.SetParam(fileName + "/" + f.getName(), f.getName(), 0, FILE_TYPE_IMAGE);
           					SearchFileList.add(fp);
                		}
                	}
                }
            }
        }
    }

	/**
	 * Lists one directory for browsing: a folder-up entry unless the path is "/", then readable
	 * non-hidden subfolders and image files, sorted by DataComparator.
	 */
	ArrayList<FILE_PARAM> CreateDirFileList(String path)
    {
    	File dir = new File(path);
        File[] files = dir.listFiles();

		ArrayList<FILE_PARAM>	fileList = new ArrayList<FILE_PARAM>();
    	FILE_PARAM fp;

    	if (path.equals("/"))
        {
    		// Emptying the root lets children be joined as "/" + name without a double slash.
    		path = "";
        }
    	else
    	{
    		fp = new FILE_PARAM();
			int idx = path.lastIndexOf('/');
			if (idx >= 0)
			{
				// For "/sdcard" the slash is at index 0, so the parent becomes "/" rather than an
				// empty string; for "/sdcard/DCIM" the parent is "/sdcard".
				if (idx == 0) idx = 1;
				fp.SetParam(path.substring(0,idx),getString(R.string.folder_up),0,FILE_TYPE_FOLDER_UP);
				fileList.add(fp);
			}
    	}

    	if (files != null)
    	{
            for (File f: files)
            {
            	if (f.canRead())
            	{
	               	if (f.isDirectory())
	            	{
            			String str = f.getName();
            			if (str.charAt(0) != '.')	// Skip hidden folders
            			{
	            			fp = new FILE_PARAM();
	            			fp.SetParam(path + "/" + f.getName(), f.getName(),0,FILE_TYPE_FOLDER); // サブディレクトリ用データ生成
	            			fileList.add(fp); // ファイル一覧に追加
	            		}
	                }
	            	else
	            	{
	            		if (IsImage(f.getName()))
	            		{
	    	    			fp = new FILE_PARAM();
	        				fp.SetParam(path + "/" + f.getName(), f.getName(),0,FILE_TYPE_IMAGE);
	           				fileList.add(fp);
	                	}
	                }
	            }
	        }
    	}
		Collections.sort(fileList, new DataComparator());

    	return fileList;
    }

    /**
     * Returns the primary external storage path when it is mounted and exists, otherwise "/".
     */
    String GetDefaultPath()
    {
		File sd_file = Environment.getExternalStorageDirectory();
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			String str = sd_file.getPath();
			if (IsExistsFile(str))
			{
				return str; 
			}
		}
		return "/"; 	
    }

    /**
     * ファイルが存在するかのチェック.
     * 
     * @param fileStr ファイル名
     * @return true ... 存在する
     */
    public boolean IsExistsFile(String fileStr)
    {
        File file = new File(fileStr);
        return file.exists();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// Grid positions index FileList directly, because the adapter reads the same list.
		switch (FileList.get(position).Type)
		{
		case FILE_TYPE_FOLDER:	
		{
			String namePath = FileList.get(position).Path;
    		TextView textView = (TextView)findViewById(R.id.directory);
    		textView.setText(namePath);
			CreateFileList(namePath);
			}
			break;
		case FILE_TYPE_FOLDER_UP:
			// In image-folder mode the up entry returns to the folder list. The search reruns
			// synchronously on the UI thread and reuses the static folder list rather than
			// rescanning, and its posted END_SEARCH rebuilds the grid.
			if (SearchMode == SEARCH_MODE_IMAGE_FOLDER)
			{
				StopSearch();
				ExecSearch();
			}
			else
			{
				CreateFileList(FileList.get(position).Path);
			}
			break;
		case FILE_TYPE_IMAGE:
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        // The chosen path is saved under "file_manager_root" and returned to the caller as the
	        // "Path" extra with RESULT_OK.
	        pref.edit().putString("file_manager_root",FileList.get(position).Path).commit();
	        Intent intent = new Intent();
	        intent.putExtra("Path", FileList.get(position).Path);
	        setResult(RESULT_OK, intent);
	        finish();
	        break;
		}
	}

	/**
	 * Raising the flag halts any running scan while the user chooses. A choice saves the mode and
	 * posts CREATE_THREAD, and CreateSearchThread then joins the old search and clears the flag
	 * before starting a new one.
	 */
	public void CreateSearchList()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		CancelSearch = true;

		alertDialogBuilder.setTitle(getString(R.string.search_mode));
		
		final CharSequence[] menuItemArray = {getString(R.string.all_image),getString(R.string.image_folder),getString(R.string.all_folder)};

		alertDialogBuilder.setSingleChoiceItems(menuItemArray,SearchMode,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				SearchMode = whichButton;
		        Pref.edit().putInt("file_manager_search_mode",SearchMode).commit();
				dialog.dismiss();
				ImageSearchHandler.sendEmptyMessage(SEARCH_HANDLER_CREATE_THREAD);				
			}
		});
		alertDialogBuilder.create().show();
	}

    /**
     * Puts the folder-up entry first, then folders before images (type 0 before 2), then sorts by
     * path ignoring case; for example "/a/B.png" sorts before "/a/c.jpg".
     */
    static class DataComparator implements Comparator<FILE_PARAM>
    {
    	@Override
        public int compare(FILE_PARAM data1, FILE_PARAM data2)
        {
    		int num = -1;
    		if (data1.Type == FILE_TYPE_FOLDER_UP)
    		{
    			return num;
    		}
    		else if (data2.Type == FILE_TYPE_FOLDER_UP)
        	{
        		num = 1;
        	}
        	else if (data1.Type == data2.Type)
            {
        		num = data1.Path.compareToIgnoreCase(data2.Path);
            }
            else if (data1.Type > data2.Type)
            {
            	num = 1;
            }
        	return num;
        }
    }
	
	@Override
	public void onClick(View v)
	{
		if (v == findViewById(R.id.search))
		{
			CreateSearchList();
		}
		
		if (v == findViewById(R.id.refresh))
		{
			StopSearch();
			// Clearing the static folder list forces CreateImageFolderList to rescan storage;
			// StopSearch has already joined the old search thread, so it is no longer adding to
			// the list.
			ImageFolderList = null;
	        CreateSearchThread();
		}
	}
    
	// Create List
    void CreateFileList(String path)
    {
        /*===== ﾌﾞｯｸﾏｰｸの保存 =====*/
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The path is saved as given, before the corrections below.
        pref.edit().putString("file_manager_root",path).commit();

        File dir = new File(path);
		// A file path is replaced by its folder, so "/sdcard/a.jpg" becomes "/sdcard"; a path that
		// does not exist falls back to GetDefaultPath.
		if (dir.exists() && dir.isDirectory() == false)
		{
			int idx = path.lastIndexOf('/');
			if (idx != -1)
			{
				path = path.substring(0,idx);
			}
			else
			{
				path = GetDefaultPath();
			}
		}
		else if (dir.exists() == false)
		{
			path = GetDefaultPath();
		}

		FileList = CreateDirFileList(path);
        // Records the directory now shown; a search result sets RootPath to an empty string
        // instead.
        RootPath = path;

        TextView textView = (TextView)findViewById(R.id.directory);
        textView.setText(path);
        gridView.setAdapter(new ImageAdapter(this));
    }

    /**
     * Grid表示するためのAdapterクラス.
     * 
     * 
     */
    public class ImageAdapter extends BaseAdapter
    {
        /** レイアウトインフレーター. */
        private LayoutInflater inflater;

        /**
         * コンストラクタ.
         * 
         * @param context このアダプタに依存するビュー
         */
        public ImageAdapter(Context context)
        {
            this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);  
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        public int getCount()
        {
            // Reads the shared FileList on each call; null counts as empty.
            return FileList == null ? 0 : FileList.size();
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position)
        {
        	// Returns the position itself, and callers look the item up in FileList.
        	return position;
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return position;
        }

        /*
         * (非 Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ViewHolder viewHolder;

        	// New cells are inflated once and keep their child views in a ViewHolder tag. A
        	// recycled cell first gets the loading image, so the thumbnail from its previous
        	// position is not shown.
        	if (convertView == null)
        	{
        		viewHolder = new ViewHolder();
        		convertView = inflater.inflate(R.layout.file_grid, parent, false);
        		viewHolder.Image = (ImageView)convertView.findViewById(R.id.thumbnail);
        		viewHolder.Name = (TextView)convertView.findViewById(R.id.name);
        		viewHolder.Name.setText(FileList.get(position).Name);
        		convertView.setTag(viewHolder);
        	}
        	else
        	{
        		viewHolder = (ViewHolder)convertView.getTag();
				viewHolder.Image.setImageResource(R.drawable.image);	// Loading Image
				viewHolder.Name.setText(FileList.get(position).Name);
        	}

        	synchronized (LoadList)
        	{
	            // Drops any pending request aimed at this recycled ImageView, so an old path does
	            // not overwrite the new position. The scan holds the list's lock, so the worker and
	            // the search change the list only before or after it.
	            int count = LoadList.size();
	            for (int j=0;j<count;j++)
	            {
	            	if (LoadList.get(j) == null)
	            	{
	            		break;
	            	}
	            	if (LoadList.get(j).imageView == viewHolder.Image)
	            	{
		            	LoadList.remove(j);
	            		break;
	            	}
	            }
        	}
        	// The view now belongs to another position, so neither the decode in flight for it nor
        	// the one waiting for the handler may be shown.
        	if (LoadingImageView == viewHolder.Image)
        	{
        		LoadingImageView = null;
        	}
        	if (LoadImageView == viewHolder.Image)
        	{
        		handler.removeMessages(0);
        		LoadImageView = null;
        	}

            viewHolder.Image.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Folders get fixed icons. An image uses its cached thumbnail if there is one;
			// otherwise it shows the frame bitmap and queues a load request, which the worker
			// serves in queue order.
			switch (FileList.get(position).Type)
			{
			case FILE_TYPE_FOLDER:
				viewHolder.Image.setImageResource(R.drawable.folder);
				break;
			case FILE_TYPE_FOLDER_UP:
				viewHolder.Image.setImageResource(R.drawable.folder_up);
				break;
			case FILE_TYPE_IMAGE:
                Bitmap ThumbBitmap = GetCache(FileList.get(position).Path);
                if (ThumbBitmap != null)
                {
                	viewHolder.Image.setImageBitmap(ThumbBitmap);
                }
                else
                {
                	viewHolder.Image.setImageBitmap(frameBitmap);
                	LoadList.add(new LOAD_PARAM(FileList.get(position).Path,viewHolder.Image));
                }
				break;
			}

            return convertView;
        }
    }

    /**
     * One queued thumbnail request: the file to decode and the cell that should show it.
     */
    class LOAD_PARAM
    {
    	String Path;
    	ImageView imageView;

    	LOAD_PARAM(String path, ImageView image)
    	{
    		Path = path;
    		imageView = image;
    	}
    }
    
    /**
     * Synchronized so that the UI thread, the worker and the search can each add or remove
     * entries; compound scans also lock it explicitly.
     */
    private 		List<LOAD_PARAM> LoadList = Collections.synchronizedList(new ArrayList<LOAD_PARAM>());
    volatile boolean	EndThread = false;
    /**
     * The cell whose thumbnail the worker is decoding now; getView clears it when the cell is
     * reused.
     */
    volatile ImageView	LoadingImageView = null;
    /**
     * The cell waiting for the handler to show LoadImageBitmap; a non-null value means the handoff
     * slot is full.
     */
    volatile ImageView	LoadImageView = null;
    Bitmap			LoadImageBitmap;
    Bitmap			LoadingImageBitmap;
    Bitmap			frameBitmap;
    String			LoadImagePath;

	private Handler	handler =  new Handler()
	{
		public void handleMessage(Message msg)
		{
		  // After onDestroy, or after getView has reclaimed the cell, the result is dropped
		  // instead of shown.
		  if (EndThread == false && LoadImageView != null)
		  {
			SetCache(LoadImageBitmap,LoadImagePath);
			LoadImageView.setImageBitmap(LoadImageBitmap);
			LoadImageView = null;
		  }
		}
	};

    /**
     * Starts the single decoder thread. It runs until onDestroy sets EndThread and polls every 100
     * ms while nothing is queued or FileList is null.
     */
    public void CreateLoadImageThread()
    {
    	EndThread = false;
        new Thread(new Runnable()
        {
			public void run()
			{
				while (EndThread == false)
				{
					if (LoadList.size() > 0 && FileList != null)
					{
						try
						{
							// A search or getView may have emptied the list since the size check,
							// so remove can throw IndexOutOfBoundsException, which is caught below
							// and skipped.
							LOAD_PARAM param = LoadList.remove(0);
							String path = param.Path;
							LoadingImageView = param.imageView;

	                        BitmapFactory.Options option = new BitmapFactory.Options();
	                        option.inJustDecodeBounds = true;
	                        // This first pass reads only the image dimensions, which set the
	                        // sample size for the real decode.
	                        BitmapFactory.decodeFile(path,option);

	                        int w = option.outWidth / ImageWidth + 1;
	                        int h = option.outHeight / ImageWidth + 1;
	                        // For example, a 4000x3000 photo gives w = 4000/64+1 = 63 and h =
	                        // 3000/64+1 = 47, so the decoder is asked to subsample by 63.
	                        int sample = Math.max(w,h);
	                        
	                        option.inSampleSize = sample;
	                        option.inJustDecodeBounds = false;
	                        
	                        try
	                        {
	                        	LoadingImageBitmap  = BitmapFactory.decodeFile(path,option);
	                        }
	                        catch (OutOfMemoryError e)
	                        {
	                        	// A decode that runs out of memory yields a null bitmap, which is
	                        	// still passed on to the handler.
	                        	LoadingImageBitmap = null;
	                        }

		                    // One-slot handoff to the UI thread: the handler clears LoadImageView
		                    // after showing a result, and getView when it reuses the view, so the
		                    // worker waits here until the previous thumbnail has been consumed or
		                    // dropped, or the picker has ended, before writing the shared fields again.
		                    while (LoadImageView != null && EndThread == false)	// 表示待ち
		                    {
		                    	try
		                    	{
		                    		Thread.sleep(10);
		                    	}
		                    	catch(InterruptedException e)
		                    	{
		                    	}
		                    }

	                        LoadImagePath = path;
		                    LoadImageView = LoadingImageView;
		                    LoadImageBitmap = LoadingImageBitmap;

	                        handler.sendEmptyMessage(0);
						}
						catch (IndexOutOfBoundsException e)
						{
						}
					}
					else
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
			}
        }).start();
    }

    @Override
    protected void onDestroy()
    {
    	// Ends the decoder loop and makes the handler ignore late results.
    	EndThread = true;
    	super.onDestroy();
    }

    /**
     * Fills the next ring slot and advances the index, wrapping at CacheCount; with 128 slots, the
     * 129th thumbnail replaces slot 0. Slot objects are created on first use and then reused.
     */
    void SetCache(Bitmap bitmap,String path)
    {
    	if (Cache[CacheIndex] == null)
    	{
    		Cache[CacheIndex] = new Thumbnail();
    		if (Cache[CacheIndex] == null)
    		{
    			return;
    		}
    	}

    	Cache[CacheIndex].valid = true;
    	Cache[CacheIndex].path = path;
    	Cache[CacheIndex].bitmap = bitmap;
    	CacheIndex++;
    	if (CacheIndex >= CacheCount)
    	{
    		CacheIndex = 0;
    	}
    }

    /**
     * Scans the used slots in order and returns the first valid entry for this path, or null on a
     * miss.
     */
    Bitmap GetCache(String path)
    {
    	for (int j=0;j<CacheCount;j++)
    	{
    		if (Cache[j] != null && Cache[j].valid == true && path.equals(Cache[j].path))
    		{
    			return Cache[j].bitmap;
    		}
    	}
    	return null;
    }

    /**
     * One cache slot; valid stays false until SetCache first fills it.
     */
    static class Thumbnail
    {
    	public boolean		valid;
    	public String		path;
    	public Bitmap		bitmap;

    	Thumbnail()
    	{
    		valid = false;
    	}

        void Clear()
        {
        	valid = false;
        	bitmap = null;
        }
    }

    /**
     * Compares the text after the last dot with jpg, jpeg, png, bmp and gif, ignoring case. For
     * example "IMG_1.JPG" passes, while "photo." and "README" have no extension and fail.
     */
    static boolean IsImage(String path)
    {
    	boolean ret = false;
    	int	DotPos = path.lastIndexOf('.');
    	if (DotPos != -1 && DotPos < path.length() - 1)
    	{
        	path = path.substring(DotPos + 1);
        	path = path.toLowerCase();
        	if (path.equals("jpg") ||
        		path.equals("jpeg") ||
        		path.equals("png") ||
        		path.equals("bmp") ||
        		path.equals("gif"))
        	{
        		ret = true;
        	}
    	}
    	return ret;
    }
    
    /**
     * Native method implemented in the library loaded below.
     */
    static native int jniImageSearch(String path,Object search);
    
    /**
     * Holds a grid cell's child views in its tag, so getView skips the repeated lookups.
     */
    static class ViewHolder
    {
        ImageView Image;
        TextView  Name;
    }

    /**
     * Loads the native library when the class is initialized; if the library cannot be found,
     * initialization fails with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("image_search-jni");
    }
}
