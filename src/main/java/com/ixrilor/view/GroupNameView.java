/*
 * Keeps a copy of the caller's groups in mGroups and shows them in the spinner with the new-group
 * entry appended, so any position at or past mGroups.size() means a new group. The selection
 * listener toggles the text field, and getGroupName reads whichever source the selection points
 * to.
 */
package com.ixrilor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixrilor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the roster group for a new contact (layout groupnameview): a spinner of the existing groups
 * whose last entry, "新建分组", shows a field to type a new group name instead.
 */
public class GroupNameView extends LinearLayout {
	private static final String NEW_GROUP = "新建分组";
	private Spinner mSpinner;
	private EditText mNewGroup;
	private List<String> mGroups = new ArrayList<String>();

	public GroupNameView(Context context) {
		this(context, null);
	}

	public GroupNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.groupnameview, this, true);
		mSpinner = (Spinner) findViewById(R.id.groupspinner);
		mNewGroup = (EditText) findViewById(R.id.newgroupinput);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mNewGroup.setVisibility(isNewGroup(position) ? View.VISIBLE : View.GONE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Starts with an empty list, so the spinner shows only the new-group entry until
		// setGroupList supplies groups.
		setGroupList(mGroups);
	}

	public void setGroupList(List<String> groups) {
		// Copied so that later changes to the caller's list cannot shift the positions isNewGroup
		// relies on.
		mGroups = new ArrayList<String>(groups);
		List<String> items = new ArrayList<String>(mGroups);
		items.add(NEW_GROUP);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(0);
		// With an empty list, position 0 is the new-group entry, so the field shows at once; when
		// there are groups it stays hidden.
		mNewGroup.setVisibility(isNewGroup(0) ? View.VISIBLE : View.GONE);
	}

	private boolean isNewGroup(int position) {
		return position >= mGroups.size();
	}

	/** The chosen group, or the typed name when a new group is chosen. */
	public String getGroupName() {
		// Example: groups [A, B] give items [A, B, 新建分组]. Position 2 is at least 2, so the trimmed
		// typed text is returned, which may be empty.
		int position = mSpinner.getSelectedItemPosition();
		if (isNewGroup(position)) {
			return mNewGroup.getText().toString().trim();
		}
		return mGroups.get(position);
	}
}
