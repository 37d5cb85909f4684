/*
 * Feeds a list of ClassVerifyStudentBean rows into an AdapterView, reusing each inflated row
 * through a StudentViewHolder stored as the view's tag. Every getView binds the name, a connection
 * icon, a head image loaded through Netroid and a background picked by position. In checkbox
 * modes, each tick or untick updates the shared checkedStudents set and is then passed to the
 * Callback given to setCheckListener. The setters only store values, so callers must refresh the
 * list themselves after calling them.
 */
package com.zalvafen.tv189.elipcomlib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.ImageLoader;
import com.zalvafen.tv189.elipcomlib.beans.ClassVerifyStudentBean;
import com.zalvafen.tv189.elipcomlib.callback.Callback;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudentListAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<ClassVerifyStudentBean> students;
	
	//1 不显示Item上面的连接状态
	//其他 显示Item上面的连接状态
	private int connectFlagMode = 0;
	
	private int layoutMode = 0;
	private boolean allChecked;
	
	/**
	 * Holds the beans the user has ticked. As a HashSet it matches rows through the bean's equals
	 * and hashCode, and setStudents leaves it untouched.
	 */
	private Set<ClassVerifyStudentBean> checkedStudents = new HashSet<ClassVerifyStudentBean>();
	
	private int selectionMode = 0;
	
	//1 不显示CheckBox //2、3 显示CheckBox
	public int checkMode;
	
	/**
	 * Six row backgrounds used in turn by getView. The index there is position % 6, so this array
	 * must keep six entries.
	 */
	private int[] tagDrawables = { R.drawable.tag1, R.drawable.tag2, R.drawable.tag3, R.drawable.tag4, R.drawable.tag5, R.drawable.tag6 }; 
	
	public StudentListAdapter(Context context, List<ClassVerifyStudentBean> students, 
			                  int layoutMode, int connectFlagMode) {

		this.context = context;
		this.layoutMode = layoutMode;
		this.connectFlagMode = connectFlagMode;
		// A null list becomes an empty one, so getCount returns 0. Otherwise the caller's own list
		// is kept, not a copy.
		this.students = students == null ? new ArrayList<ClassVerifyStudentBean>() : students;
	}
	
	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	private Callback checkListener;
	
	public void setCheckListener(Callback listener) {
		this.checkListener = listener;
	}
	
	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}
	
	/**
	 * Replaces the rows in place. Because the constructor may hold the caller's own list, clearing
	 * here also empties that list. A null or empty argument leaves the adapter empty, and nothing
	 * here calls notifyDataSetChanged.
	 */
	public void setStudents(List<ClassVerifyStudentBean> students) {
		this.students.clear();
		if (students == null || students.size() == 0) {
			return;
		}
		this.students.addAll(students);
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a student, and changes
		// meaning after setStudents.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StudentViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; recycled rows take their
		// holder back from the tag.
		if (convertView == null){
			holder = new StudentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.myclass_student_list_view_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.myclass_item_headimage);
			holder.connectFlag = (ImageView) convertView.findViewById(R.id.myclass_item_connectflag);
			holder.nameText = (TextView) convertView.findViewById(R.id.myclass_item_studentname);			
			holder.background = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_bkg);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			// The flag is shown for every mode except 1. This runs only on inflation, but the mode
			// is fixed in the constructor, so all rows agree.
			if (connectFlagMode == 0 || connectFlagMode != 1) {
				holder.connectFlag.setVisibility(View.VISIBLE);
			} else {
				holder.connectFlag.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (StudentViewHolder)convertView.getTag();
		}
		
		// Mode 1 hides the checkbox, and 2 and 3 show it. Any other value leaves the checkbox as
		// the layout or an earlier binding left it.
		switch (checkMode) {
			case 1:
			{
				holder.checkBox.setVisibility(View.GONE);
			}
			break;
			
			case 2:
			case 3:
			{
				holder.checkBox.setVisibility(View.VISIBLE);
				// The old listener is removed first so that setChecked below does not fire the
				// listener left from the row this recycled view showed before, which would add or
				// remove the wrong student.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(allChecked || checkedStudents.contains(students.get(position)));
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						// The set is updated first, then the bean and its new state go to the
						// listener if one is set. position is the value captured when the row was
						// bound.
						if (isChecked) {
							checkedStudents.add(students.get(position));
						} else {
							checkedStudents.remove(students.get(position));
						}
						if (checkListener != null) {
							checkListener.onResult(students.get(position), isChecked);
						}
					}
					
				});
			}
			break;
		}
		
		String userName = students.get(position).getUserName();
		String userName1 = students.get(position).getUserName();
		holder.nameText.setText(TextUtils.isEmpty(userName) ? userName1 : userName);
		
		// A bean whose isLocalNeting is true gets the selected circle icon, and any other gets the
		// plain one.
		if (students.get(position).isLocalNeting()) { 
			holder.connectFlag.setBackgroundResource(R.drawable.icon_yuan_selected);
		} else {
			holder.connectFlag.setBackgroundResource(R.drawable.icon_yuan);
		}
		
		// Copied into a final local so the anonymous image listener can reach it.
		final ImageView headImageView = holder.headImage;
		Netroid.displayImage(students.get(position).getHeadUrl(), holder.headImage, new ImageLoader.ImageListener() {

            @Override
            public void onError(NetroidError error) {
                // Both an error and a null bitmap fall back to the noheadphoto placeholder, while
                // a real bitmap first goes through BitmapUtils.addHeadImageFrame.
                headImageView.setImageResource(R.drawable.noheadphoto);
            }

            @Override
            public void onSuccess(ImageLoader.ImageContainer arg0, boolean arg1) {
                if(arg0.getBitmap() == null){
                    headImageView.setImageResource(R.drawable.noheadphoto);
                }else{
                    headImageView.setImageBitmap(BitmapUtils.addHeadImageFrame(context, arg0.getBitmap()));
                }
            }
		    
		});

	        // Cycles through the six backgrounds. Position 7 gives 7 % 6 = 1, the second drawable.
	        holder.background.setBackgroundResource(tagDrawables[position % 6]);
		
		return convertView;
	}
	
	private class StudentViewHolder {
		ImageView headImage;
		ImageView connectFlag;
		TextView nameText;
		RelativeLayout background;
		CheckBox checkBox;
	}

}
