/*
 * Adapts an ordered map of keys to views into an ExpandableListAdapter: each key becomes a group
 * header and its view becomes that group's only child. Headers are inflated TextViews, built once
 * per position and cached in _groupMapping. They take an optional background template, alpha and
 * height. Child views are hosted in ViewWrapper LinearLayouts. A wrapper records its group, its
 * child position and the list it was last handed to, so code holding it can expand or collapse its
 * own group in a DataExpandableListView. Styling setters should run before headers are first
 * drawn, because cached headers are never rebuilt.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.collections2.IndexedLinkedHashMap;
import pl.torvavik.os.settings.AppConfig;

/**
 * T is the group key, shown as header text when it is a String or an Integer resource id; V is the
 * type of the child views.
 */
public class DataExpandableViewAdapter<T, V extends View> implements ExpandableListAdapter {

	/**
	 * Called by ViewWrapper.trackPArent when the recorded parent changes; a null old parent always
	 * counts as a change.
	 */
	public interface IOnParentView {
		void onParentChanged(ViewGroup oldParent, ViewGroup newParent);
	}

	// Pass as a group to make a wrapper use its own group position
	public static int USE_CHILD_OWN_POSITION_IN_GROUP = -99;

	/**
	 * Initial header height; makeGroupView only applies heights above zero, so this default keeps
	 * the height from the inflated layout.
	 */
	private static final int DEF_MIN_HEIGHT = -2;

	private Drawable _groupBgTemplate;

	/**
	 * Horizontal header padding in pixels; vertical header padding is set to zero.
	 */
	private static final int GROUP_LEFT_PADDING = 10;
	private static final int GROUP_RIGHT_PADDING = 10;
	/**
	 * Every group holds exactly one child, the map value at the same index as the group key.
	 */
	private static final int GROUP_CHILD_COUNT_SINGLE = 1;

	/**
	 * Markers for a wrapper created without a group or child position; isInGroup and hasPosition
	 * compare against them.
	 */
	int POSITION_UNSET = -1;
	int GROUP_UNSET = -1;
	
	private int _groupHeight = DEF_MIN_HEIGHT;
	/**
	 * -3 means no alpha was chosen, and applyAlpha then leaves the drawable's own alpha alone.
	 */
	private int _groupBgAlpha = -3;
	
	protected class ViewWrapper extends LinearLayout {

		private int _positionInGroup = POSITION_UNSET;
		private int _groupPosition = GROUP_UNSET;

		private ViewGroup _parent;
		private IOnParentView _onParentViewListener;

		public void setOnParentView(IOnParentView onParentViewListener) {
			_onParentViewListener = onParentViewListener;
		}

		protected IOnParentView getOnParentViewListener() {
			return _onParentViewListener;
		}

		@Override
		protected void dispatchVisibilityChanged(View changedView, int visibility) {
			super.dispatchVisibilityChanged(changedView, visibility);
		}

		public ViewWrapper(Context context) {
			this(context, null, GROUP_UNSET, POSITION_UNSET);
		}

		/**
		 * trackPArent runs inside the constructor, before setOnParentView can be called, so the
		 * first parent assignment notifies no listener.
		 */
		public ViewWrapper(final Context context, final ViewGroup parent, int groupPosition, int childPosition) {
			super(context);
			_groupPosition = groupPosition;
			_positionInGroup = childPosition;
			trackPArent(parent);
		}

		public ViewWrapper(ViewGroup parent, int groupPosition, int childPosition) {
			this(parent.getContext(), parent, groupPosition, childPosition);
		}

		/**
		 * A change is any call where the recorded parent is null or differs from the new one, so
		 * passing null while null is recorded still notifies. Each change records the new parent,
		 * adds an attach-state listener to it and reports old and new parents.
		 */
		protected void trackPArent(final ViewGroup parent) {
			ViewGroup oldParent = getAttachedParent();
			if (oldParent == null || !oldParent.equals(parent)) {
				_parent = parent;
				if (parent != null) {
					parent.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
						@Override
						public void onViewAttachedToWindow(View v) {
							if (v != null) {
								v.getId();
								v.getParent();
								v.getClass();
							}
						}

						@Override
						public void onViewDetachedFromWindow(View v) {
							if (v != null) {
								v.getId();
								v.getParent();
								v.getClass();
							}
						}
					});
				}
				dispatchParentChanged(oldParent, parent);
			}
		}

		private void dispatchParentChanged(ViewGroup oldParent, ViewGroup newParent) {
			IOnParentView onParentViewListener = getOnParentViewListener();
			if (onParentViewListener != null) {
				onParentViewListener.onParentChanged(oldParent, newParent);
			}
		}

		@Override
		public void onViewAdded(View child) {
			super.onViewAdded(child);
		}

		@Override
		protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
			super.attachViewToParent(child, index, params);
		}

		@Override
		public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
			super.addOnAttachStateChangeListener(listener);
		}

		public void expandGroup(int group) {
			expandGroup(group, false);
		}

		/**
		 * Acts only when the recorded parent is a DataExpandableListView. With force set, an
		 * already open group is collapsed first, so the expand runs on a closed group.
		 */
		public void expandGroup(int group, boolean force) {
			ViewGroup parent = getAttachedParent();
			if (parent != null && DataExpandableListView.class.isAssignableFrom(parent.getClass())) {
				DataExpandableListView de = ((DataExpandableListView) parent);
				int groupToExpand = unwrapGroupToExpand(group);

				boolean groupExpanded = de.isGroupExpanded(groupToExpand);
				if (groupExpanded && force) {
					de.collapseGroup(groupToExpand);
				}
				de.expandGroup(groupToExpand);
			}
		}

		public void collapseGroup(int group) {
			collapseGroup(group, false);
		}

		/**
		 * Mirror of expandGroup: with force set, a closed group is opened first so the collapse
		 * runs on an open group.
		 */
		public void collapseGroup(int group, boolean force) {
			ViewGroup parent = getAttachedParent();
			if (parent != null && DataExpandableListView.class.isAssignableFrom(parent.getClass())) {
				int groupToExpand = unwrapGroupToExpand(group);

				DataExpandableListView de = ((DataExpandableListView) parent);
				boolean groupExpanded = de.isGroupExpanded(groupToExpand);
				if (!groupExpanded && force) {
					de.expandGroup(groupToExpand);
				}
				de.collapseGroup(groupToExpand);
			}
		}

		private boolean isThisGroup(int groupId) {
			return groupId == USE_CHILD_OWN_POSITION_IN_GROUP;
		}

		/**
		 * For a wrapper in group 3, unwrapGroupToExpand(-99) returns 3; any other value is
		 * returned unchanged.
		 */
		protected int unwrapGroupToExpand(int group) {
			return isThisGroup(group) ? getGroupId() : group;
		}

		public boolean isInGroup() {
			return getGroupId() != GROUP_UNSET;
		}

		public boolean hasPosition() {
			return getPositionInGroup() != POSITION_UNSET;
		}

		public boolean isInGroup(int groupId) {
			return groupId == getGroupId();
		}

		public int getGroupId() {
			return _groupPosition;
		}

		public int getPositionInGroup() {
			return _positionInGroup;
		}

		/**
		 * Invalidates the recorded parent, then force-expands the group, which collapses and
		 * reopens an open group. Returns true whenever a parent is recorded, even when that parent
		 * is not a DataExpandableListView and nothing expands.
		 */
		public boolean invalidateParent(int group) {
			boolean invalidated = false;
			ViewGroup parent = getAttachedParent();
			if (parent != null) {
				parent.invalidate();
				expandGroup(group, true);
				invalidated = true;
			}
			return invalidated;
		}

		/**
		 * Returns this so getChildInternal can chain setParent.
		 */
		public ViewWrapper setNewPositions(int groupPosition, int childPosition) {
			_groupPosition = groupPosition;
			_positionInGroup = childPosition;
			return this;
		}

		/**
		 * _parent is assigned before trackPArent, so trackPArent finds the same value already
		 * recorded. For a non-null parent it therefore notifies nobody and adds no listener; only
		 * null reaches its branch.
		 */
		public ViewWrapper setParent(ViewGroup parent) {
			_parent = parent;
			trackPArent(parent);
			return this;
		}

		public ViewGroup getAttachedParent() {
			return _parent;
		}

		public boolean hasAttachedPArent() {
			return getAttachedParent() != null;
		}
	}

	private LayoutInflater _inflater;

	private final Context _context;
	private final IndexedLinkedHashMap<T, V> _viewMap;
	
	/**
	 * Header cache keyed by group position. Entries are never removed here, so a header stays tied
	 * to its index even if the key at that index changes.
	 */
	Map<Integer, View> _groupMapping = new HashMap<>();

	/**
	 * Inflates without attaching to parent. The background is a fresh mutated copy from the
	 * template's ConstantState, so setting alpha leaves the template and other headers unchanged.
	 * With no template or no constant state, the header has no background. An Integer key is
	 * passed to setText(int), which treats it as a string resource id; other key types keep the
	 * layout's text.
	 */
	private View makeGroupView(int groupPosition, ViewGroup parent) {
		TextView tvHeader = (TextView) _inflater.inflate(R.layout.data_group_layout, parent, false);

		tvHeader.getLayoutParams();
		tvHeader.setPadding(GROUP_LEFT_PADDING, 0, GROUP_RIGHT_PADDING, 0);

		Drawable bgDrawable = null;
		Drawable.ConstantState constantState = _groupBgTemplate != null ? _groupBgTemplate.getConstantState() : null;
		if (constantState != null) {
			bgDrawable = constantState.newDrawable().mutate();
		}

		bgDrawable = applyAlpha(bgDrawable);

		tvHeader.setBackground(bgDrawable);
		if (_groupHeight > 0) {
			tvHeader.setHeight(_groupHeight);
		}
		T group = getGroup(groupPosition);

		if (group != null) {
			if (String.class.isAssignableFrom(group.getClass())) {
				tvHeader.setText((String) group);
			}
			else if (Integer.class.isAssignableFrom(group.getClass())) {
				tvHeader.setText((Integer) group);
			}
		}
		return tvHeader;
	}

	private Drawable applyAlpha(Drawable bgDrawable) {
		if (bgDrawable != null) {
			if (_groupBgAlpha != -3) {
				bgDrawable.setAlpha(_groupBgAlpha);
			}
		}
		return bgDrawable;
	}

	/**
	 * Stores the caller's map itself, so later changes to it show up in counts and lookups.
	 */
	public DataExpandableViewAdapter(Context context, IndexedLinkedHashMap<T, V> viewMap) {
		_inflater = LayoutInflater.from(context);
		_context = context;
		_viewMap = viewMap;

		wrapProvidedMap(context,_viewMap);
	}

	/**
	 * Puts each free view into a fresh wrapper with a generated id. The wrapper is not stored;
	 * getChildInternal finds it later through the view's parent. A view with a foreign parent
	 * makes preconditionParent throw. A view already in a ViewWrapper makes addView throw
	 * IllegalStateException. Both are caught, so such views keep their current parent.
	 */
	private void wrapProvidedMap(Context context, IndexedLinkedHashMap<T, V> viewMap) {
		if(viewMap!=null) {
			Set<Map.Entry<T, V>> entries = viewMap.entrySet();
			for (Map.Entry<T, V> entry : entries) {
				V view = entry.getValue();
				try {
					preconditionParent(view);
					ViewWrapper wrapper = new ViewWrapper(context);
					int layoutId = UtilsViewsBase.generateViewId();
					wrapper.setId(layoutId);
					wrapper.addView(view);
				}
				catch (IllegalStateException ipx){
					// views that already have a parent of another type are left unwrapped
				}
			}
		}
	}

	/**
	 * Pads every child view by 15 pixels on each side; headers are not affected.
	 */
	public DataExpandableViewAdapter<T,V> setPaddingAll(){
		setPaddingToAllViews(15, 15, 15, 15);
		return this;
	}

	/**
	 * Uses a copy of the theme's toolbar drawable when there is one; otherwise passes null, which
	 * clears the template.
	 */
	public DataExpandableViewAdapter<T,V>  setGroupBackGround(AppConfig appConfig){
		Drawable d = null;
		if(appConfig.getTheme()!=null && appConfig.getTheme()!=null
				&& appConfig.getTheme().getToolbarExDrawable()!=null){
			d = appConfig.getTheme().getToolbarExDrawable().getDrawableMutableCopy();
		}
		return setGroupBackGround(d);
	}

	public DataExpandableViewAdapter<T,V> setGroupBackGround(Drawable background) {
		_groupBgTemplate = background;
		return this;
	}

	/**
	 * Resolves the resource id through the context; a null context gives a null template.
	 */
	public DataExpandableViewAdapter<T,V>  setGroupBackGround(int drawable) {
		return setGroupBackGround(_context != null ? _context.getResources().getDrawable(drawable) : null);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

	}

	@Override
	public int getGroupCount() {
		return _viewMap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return GROUP_CHILD_COUNT_SINGLE;
	}

	@Override
	public T getGroup(int groupPosition) {
		return _viewMap.getKeyByIndex(groupPosition);
	}

	/**
	 * childPosition is ignored because each group has one child, the value at the group's index.
	 */
	@Override
	public View getChild(int groupPosition, int childPosition) {
		return _viewMap.getValueByIndex(groupPosition);
	}

	/**
	 * Ids are plain positions, matching hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		return getFromGroupMapping(groupPosition,viewGroup);
	}

	/**
	 * Returns the cached header for the position and ignores isExpanded and the recycled view.
	 */
	private View getFromGroupMapping(int groupPosition, ViewGroup viewGroup) {
		View view = _groupMapping.get(groupPosition);
		if(view==null){
			view = makeGroupView(groupPosition,viewGroup);
			_groupMapping.put(groupPosition,view);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		return getChildInternal(groupPosition,childPosition,viewGroup);
	}

	/**
	 * An unparented child gets a new wrapper holding its positions and the list. A child already
	 * in a wrapper, such as one made in the constructor, has that wrapper updated and re-pointed
	 * at the list. A foreign parent throws IllegalStateException to the caller. The list always
	 * receives the wrapper, not the bare view.
	 */
	private View getChildInternal(int groupPosition, int childPosition, ViewGroup viewGroup) {
		View child = getChild(groupPosition, childPosition);
		ViewWrapper preconditionParent = preconditionParent(child);
		if(preconditionParent==null){
			preconditionParent = new ViewWrapper(viewGroup,groupPosition,childPosition);
			preconditionParent.addView(child);
		}
		else {
			preconditionParent.setNewPositions(groupPosition,childPosition).setParent(viewGroup);
		}
		return preconditionParent;
	}

	/**
	 * Returns null for an unparented view, the wrapper when the parent is a ViewWrapper, and
	 * throws for any other parent.
	 */
	private ViewWrapper preconditionParent(View view) {
		ViewParent parent = view.getParent();
		if (parent != null && !ViewWrapper.class.isAssignableFrom(parent.getClass())) {
			throw new IllegalStateException("This child already has a parent but parent is of wrong type should be ViewWrapper.class is: " + parent.getClass());
		}
		return (ViewWrapper)parent;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	/**
	 * Checks each child in map order: first the child's own id, then, for a ViewGroup, its
	 * descendants. The first match wins, and null means no match. Wrappers and headers are not
	 * searched.
	 */
	public View findViewById(int id) {
		Set<Map.Entry<T, V>> entries = _viewMap.entrySet();
		Iterator<Map.Entry<T, V>> iterator = entries.iterator();
		View foundView = null;
		while (iterator.hasNext()){
			Map.Entry<T, V> next = iterator.next();
			View value = next.getValue();
			if(value!=null && value.getId() == id){
				foundView = value;
				break;
			}
			if(value!=null) {
				Class<?> vType = value.getClass();
				if(ViewGroup.class.isAssignableFrom(vType)){
					ViewGroup vg = (ViewGroup) value;
					if(vg!=null) {
						foundView = vg.findViewById(id);
						if(foundView!=null){
							break;
						}
					}
				}
			}
		}
		return foundView;
	}

	/**
	 * Same order as findViewById. A null tag never matches a child directly but is still passed to
	 * findViewWithTag.
	 */
	public View findViewByTag(String tag) {
		Set<Map.Entry<T, V>> entries = _viewMap.entrySet();
		Iterator<Map.Entry<T, V>> iterator = entries.iterator();
		View foundView = null;
		while (iterator.hasNext()){
			Map.Entry<T, V> next = iterator.next();
			View value = next.getValue();
			if(tag!=null && value!=null && tag.equals(value.getTag())){
				foundView = value;
				break;
			}
			if(value!=null) {
				Class<?> vType = value.getClass();
				if(ViewGroup.class.isAssignableFrom(vType)){
					ViewGroup vg = (ViewGroup) value;
					if(vg!=null) {
						foundView = vg.findViewWithTag(tag);
						if(foundView!=null){
							break;
						}
					}
				}
			}
		}
		return foundView;
	}

	/**
	 * Requires every map value to be non-null, whereas the search methods skip null values.
	 */
	public void setPaddingToAllViews(int left, int top, int right, int bottom){
		Set<Map.Entry<T, V>> entries = _viewMap.entrySet();
		Iterator<Map.Entry<T, V>> iterator = entries.iterator();
		while (iterator.hasNext()){
			Map.Entry<T, V> next = iterator.next();
			View value = next.getValue();
			value.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * The value goes to Drawable.setAlpha, which expects 0 to 255, and affects only headers built
	 * later. Passing -3 returns to keeping the drawable's own alpha.
	 */
	public DataExpandableViewAdapter<T,V> addBgAlpha(int alpha) {
		_groupBgAlpha = alpha;
		return this;
	}
}
