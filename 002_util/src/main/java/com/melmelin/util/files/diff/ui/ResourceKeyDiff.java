package com.melmelin.util.files.diff.ui;

/**
 * Key used in this package
 */
public enum ResourceKeyDiff{
	// files selection
	SELECT_FILE,

	// text area titles
	DIFF_INPUT,
	LEFT_FILE,
	RIGHT_FILE,
	OPEN_FILE,
	FILE_NOT_FOUND,
	VERTICAL_SPLIT,
	IGNORE_LEADING,
	CURRENT_CHARSET,
	DIFF,
	
	// folder comparison ui
	COMPARE_FOLDERS,
	COMPARE_FILES,
	SELECT_LEFT_FOLDER,
	SELECT_RIGHT_FOLDER,
	DIFF_MONITOR,
	DIFF_MONITOR_MESSAGE,
	MERGE_EMPTY_CONFIRM,
	
	// merge folder
	MERGE_MONITOR,
	MERGE_MONITOR_MESSAGE,
	MERGE_INPUT,
	COMMON_ANCESTOR_FILE,
	MERGED_FILE,
	MERGE_RESULT,
	CONFLICTS,
	WARNINGS,
	NO_CONFLICT,
	/**
	 * Tooltips of the MergePanelItem buttons. Which pair is used depends on the item type and, for
	 * deletions, on which side is on top.
	 */
	USE_LEFT,
	USE_RIGHT,
	INSERT_LEFT_FIRST,
	INSERT_RIGHT_FIRST,
	KEEP_DELETED,
	PUT_BACK_DELETED,
	
	SHOW_EOL,
	OPTIONS,

	MODIFIED_FILES,
	
	

	/**
	 * Items in the merge options 
	 */
	MERGE_WITH_EOL,
	EOL_WIN,
	EOL_UNIX,
	
	
}
