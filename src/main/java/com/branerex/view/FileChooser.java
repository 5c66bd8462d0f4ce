package com.branerex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.branerex.app.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
* Dialog that lets the user browse the external storage and pick a file.
*/

public class FileChooser {
    /**
     * The list shows the names of entries in mCurrentPath, and a click is resolved against that
     * same path.
     */
    private ListView mListView;
    private Dialog mDialog;
    private ArrayAdapter<String> mAdapter;
    private File mCurrentPath;
    
    /** 
     * FileSelectedListener is the callback interface that needs to be implemented by 
     * the client code. 
     */
    public interface FileSelectedListener { 
    	void fileSelected(File file); 
    }
    
    /** The client-callback which needs to be set by setFileListener() */
    private FileSelectedListener fileListener;
    
    /**
     * sets file-extension filter. Only the files with the supplied extension 
     * will be visible. Set to null (default) for no extension filtering.
     */
    public void setExtension(String extension) {
    	// The extension is stored in lower case and file names are lower-cased before comparing,
    	// so "PNG" and "png" match the same files.
    	mExtension = (extension == null) ? null :extension.toLowerCase();
    }
    
    /** The file-extension filter. null means disabled/off */
    private String mExtension = null;
    
    /**
     * sets the FileSelectedListener that will receive the selected/chosen File
     * @return this FileChooser
     */
    public FileChooser setFileListener(FileSelectedListener fileSelectedListener) {
    	this.fileListener = fileSelectedListener;
        return this;
    }

    /**
     * constructs a FileChooser object and prepares the FileChooser-Dialog 
     * which lets user select/choose a file.
     */
    public FileChooser(final Activity context) {
        // Devices older than Honeycomb lack the Holo theme, so they get the plain dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, 
        		(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
        				android.R.style.Theme_Dialog : android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth));
        builder.setNegativeButton(context.getString(R.string.opt_cancel), null);
        // Both buttons have no listener, so either one only closes the dialog; a file is chosen by
        // tapping a list row.
        builder.setPositiveButton(context.getString(R.string.opt_ok), null);

        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        mListView = new ListView(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int which, long id) {
                String fileChosen = (String) mListView.getItemAtPosition(which);
                File chosenFile = getChosenFile(fileChosen);
                // A directory opens in place and the dialog stays up; a file is passed to the
                // listener and closes the dialog.
                if (chosenFile.isDirectory()) {
                    refresh(chosenFile);
                } else {
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    } 
                    mDialog.dismiss();
                }
            }
        });

        builder.setView(mListView);
        mDialog = builder.create();

        // start with sdcard as current path
        refresh(Environment.getExternalStorageDirectory());
    }

    /**
     * shows the selection dialog
     */
    public void showDialog() {
    	mDialog.show();
    }

    /**
     * Only the first list row ever holds "..", and it stands for the parent directory.
     */
    private static final String PARENT_DIR = "..";
    private static final String EXT = ".";
    
    /**
     * sort, filter and display the files for the given path.
     */
    private void refresh(File path) {
    	mCurrentPath = path;
        // A path that does not exist changes mCurrentPath but leaves the list and title as they
        // were.
        if (path.exists()) {
            File[] dirs = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Unreadable directories are hidden, because they could not be listed anyway.
                    return (file.isDirectory() && file.canRead());
                }
            });
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (!file.isDirectory()) {
                        if (!file.canRead()) {
                            return false;
                        } else if (mExtension == null) {
                        	return true;
                        } else {
                            // The dot is added before the extension, so "png" matches "a.png" but
                            // not "apng".
                            return file.getName().toLowerCase().endsWith(EXT+mExtension);
                        }
                    } else {
                        return false;
                    }
                }
            });
            // listFiles returns null for directories that cannot be listed
            if (dirs == null) dirs = new File[0];
            if (files == null) files = new File[0];

            // convert to an array
            int i = 0;
            File parent = path.getParentFile();
            String[] fileList;
            // The filesystem root has no parent, so it gets no ".." row and the array has no spare
            // slot.
            if (parent == null) {
            	fileList = new String[dirs.length + files.length];
            } else {
            	fileList = new String[dirs.length + files.length + 1];
                fileList[i++] = PARENT_DIR;
            }
            // Directories come before files, and each group is sorted by path.
            Arrays.sort(dirs);
            Arrays.sort(files);
            for (File dir : dirs) { fileList[i++] = dir.getName(); }
            for (File file : files) { fileList[i++] = file.getName(); }

            // refresh the user interface
            mDialog.setTitle(mCurrentPath.getPath());
            // The adapter is cleared before the new names are added, so entries from the previous
            // directory do not remain.
            mAdapter.clear();
            mAdapter.addAll(fileList);
        }
    }

    /**
     * convert a relative filename into an actual File object.
     */
    private File getChosenFile(String fileChosen) {
        // ".." is resolved against the current path rather than used as a file name.
        if (fileChosen.equals(PARENT_DIR)) {
            return mCurrentPath.getParentFile();
        } else {
            return new File(mCurrentPath, fileChosen);
        }
    }
    
    /**
     * This chooser has no file listener, so picking a file only closes the dialog. Does nothing
     * when act is null.
     */
    public static void showDialogForShareTix(Activity act) {
        if (act != null) {
            FileChooser f = new FileChooser(act);
            f.setExtension("png");
            f.showDialog();
        }
    }
}
