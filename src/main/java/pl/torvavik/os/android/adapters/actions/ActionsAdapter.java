/*
 * Shows actions built by an ActionItemCreator as centered TextViews, one per item, and runs each
 * item's own callback on click. After that callback runs, the item is marked executed and the
 * optional adapter-level callback receives the result, which isUntouched later reads. Size,
 * wrapping and the callback are set through chainable setters that getView reads as each row is
 * built.
 */
package pl.torvavik.os.android.adapters.actions;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.items.ActionItemCreator;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IOnActionExecutedCallback;
import pl.torvavik.projects.android.datezone.uncleaned.settings.Theme;

public class ActionsAdapter<A extends ActionItemCreator>
		extends BaseAdapter{

	public static final int DEFAULT_SIZE = 40;
	private IOnActionExecutedCallback callback;
	private int width;
	private int height;
	private int padding = 15;
	private boolean wrapItems = false;
	private final A creator;
	private final List<ActionItem> actions;
	private final int evenColor;
	private final int oddColor;


	public ActionsAdapter(Context context, A actionsCreator) {
		this.creator = actionsCreator;
		// A null creator or a null result from buildActions leaves an empty list, so getCount
		// returns 0 instead of failing.
		List<ActionItem> actions = actionsCreator != null ?
				actionsCreator.buildActions(context) : null;
		this.actions = actions != null ? actions : new ArrayList<ActionItem>();
		// Colors come from the theme of the hosting BaseDatezoneActivity found through the
		// context; without that activity or its settings both colors are 0.
		BaseDatezoneActivity activity = UtilsActivities.getActivityOnContext(context, BaseDatezoneActivity.class);
		AppConfig config = activity !=null ? activity.getSettings() : null;
		Theme theme = config != null ? config.getTheme() : null;
		this.evenColor = config != null ? theme.getThirdExDrawable().getColorOfDrawable(): 0;
		this.oddColor = config != null ? config.getSecColor().getColorOfDrawable() : 0;
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public ActionItem getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the action itself, so it follows the item and not its position.
		return getItem(position).getActionId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Builds a new TextView on every call and ignores convertView, so rows are never recycled.
		TextView view = new TextView(parent.getContext());
		view.setPadding(padding,padding, padding, padding);
		view.setBackgroundColor(position % 2 == 0 ? evenColor : oddColor);
		//fill with values
		final ActionItem item = getItem(position);
		// The long action id is cast to int for the view id, which drops the high bits of ids
		// outside the int range.
		view.setId((int)item.getActionId());
		view.setLayoutParams(new ViewGroup.LayoutParams(getWidth(),getHeight()));
		view.setText(item.getActionLabel());
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActionItem.ActionCallback previewCallback =item.getActionCallback();
				// Items without their own callback do nothing on click and are never marked
				// executed.
				if(previewCallback !=null)
				{
					boolean executed = previewCallback.onActionItemClick(v, item);
					// Marked executed even when the callback returns false; that boolean is only
					// passed on to the adapter-level callback.
					item.markExecuted();
					if(callback !=null) callback.onActionExecuted(executed,item);
				}
			}
		});
		return view;
	}

	public IOnActionExecutedCallback getOnActionExecutedCallback() {
		return callback;
	}

	public ActionsAdapter<A> setOnActionExecutedCallback(IOnActionExecutedCallback callback) {
		this.callback = callback;
		return this;
	}

	public int getWidth() {
		// A positive width is used as a pixel size; zero or negative falls back to WRAP_CONTENT
		// when wrapItems is set, else MATCH_PARENT. Example: width 0 with wrapItems false gives
		// MATCH_PARENT.
		return width > 0 ? width :  wrapItems ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getHeight() {
		return height > 0 ? height : wrapItems ? ViewGroup.LayoutParams.WRAP_CONTENT :  ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public ActionsAdapter<A> setWrapItem(boolean wrapItem ) {
		this.wrapItems = wrapItem;
		return this;
	}
	public ActionsAdapter<A> setWidth(int width)
	{
		this.width = width;
		return this;
	}

	public ActionsAdapter<A> setHeight(int height)
	{
		this.height = height;
		return this;
	}
	public boolean isUntouched() {
		if(actions!=null){
			for (ActionItem item:actions)
			{
				// Stops at the first executed item; an empty list counts as untouched.
				if(item.isExecuted()) return false;
			}
			return true;
		}
		return true;
	}
}
