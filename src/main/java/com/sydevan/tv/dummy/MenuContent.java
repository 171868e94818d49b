/*
 * Builds four fixed menus as lists of single-entry maps. Static initializer blocks fill them once,
 * when the class loads. Each block numbers its items from zero with a local counter and hands them
 * to addItem, which keeps only the drawable resource under the image key, so a reader of these
 * lists identifies an entry by its position alone. The two My TG lists match except for their
 * seventh entry, which is Login/Register in one and Logout in the other. MenuItem carries an id, a
 * label and a drawable, with equality based on all three.
 */
package com.sydevan.tv.dummy;

import com.sydevan.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static menu content: each list holds one map per menu entry, keyed by
 * {@link #ATTRIBUTE_NAME_IMAGE} with the entry's drawable resource.
 * 
 */
public class MenuContent {
	/**
	 * The main menu items.
	 */
	public static List<Map<String, Object>> MAIN_MENU_CONTENT = new ArrayList<Map<String, Object>>(
			6);
	static {
		// The counter gives ids 0 to 5 in display order, but addItem does not copy them into the
		// maps.
		int i = 0;
		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "Featured",
				R.drawable.fct_menu_featured_selector));

		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "New",
				R.drawable.fct_menu_new_selector));

		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "Top Toons",
				R.drawable.fct_menu_toptoons_selector));

		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "All Shows (A-Z)",
				R.drawable.fct_menu_allshows_selector));

		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "My TG",
				R.drawable.fct_menu_mytg_selector));

		addItem(MAIN_MENU_CONTENT, new MenuItem(i++, "Search",
				R.drawable.fct_menu_search_selector));

	}

	/**
	 * As a compile-time constant this key is inlined, so the first static block above can use it
	 * through addItem even though the field is declared after that block.
	 */
	public static final String ATTRIBUTE_NAME_IMAGE = "image";

	/**
	 * The capacity of 5 is only an initial size; the block below adds eight entries and the
	 * ArrayList grows to fit them.
	 */
	public static List<Map<String, Object>> MY_TG_MENU_CONTENT_1 = new ArrayList<Map<String, Object>>(
			5);

	static {
		int i = 0;
		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "TG Premium",
				R.drawable.fct_menu_tg_premium_selector));

		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "Favorites",
				R.drawable.fct_menu_favorites_selector));

		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "Recently Watched",
				R.drawable.fct_menu_recently_watched_selector));

		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "My Boom Toons",
				R.drawable.fct_menu_my_boom_toons_selector));
		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "Parental Controls",
				R.drawable.fct_menu_parental_controls_selector));
		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "More",
				R.drawable.fct_menu_more_selector));
		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "Login/Register",
				R.drawable.fct_menu_login));
		addItem(MY_TG_MENU_CONTENT_1, new MenuItem(i++, "Back",
				R.drawable.fct_menu_back_selector));
	}

	/**
	 * Holds the same eight entries as MY_TG_MENU_CONTENT_1 except index 6, which is Logout with
	 * its own drawable instead of Login/Register.
	 */
	public static List<Map<String, Object>> MY_TG_MENU_CONTENT_2 = new ArrayList<Map<String, Object>>(
			5);

	static {
		int i = 0;
		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "TG Premium",
				R.drawable.fct_menu_tg_premium_selector));

		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "Favorites",
				R.drawable.fct_menu_favorites_selector));

		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "Recently Watched",
				R.drawable.fct_menu_recently_watched_selector));

		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "My Boom Toons",
				R.drawable.fct_menu_my_boom_toons_selector));
		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "Parental Controls",
				R.drawable.fct_menu_parental_controls_selector));
		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "More",
				R.drawable.fct_menu_more_selector));
		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "Logout",
				R.drawable.fct_menu_logout));
		addItem(MY_TG_MENU_CONTENT_2, new MenuItem(i++, "Back",
				R.drawable.fct_menu_back_selector));
	}

	public static List<Map<String, Object>> MORE_MENU_CONTENT = new ArrayList<Map<String, Object>>(
			6);

	static {
		// Fills indices 0 to 5, with Back last as in the My TG lists.
		int i = 0;
		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "FAQ",
				R.drawable.mytg_menu_faq_selector));
		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "About",
				R.drawable.mytg_menu_about_selector));
		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "kidsvideo.example",
				R.drawable.mytg_menu_tg_link_selector));
		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "Terms of use",
				R.drawable.mytg_menu_terms_of_use_selector));

		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "Privacy Policy",
				R.drawable.mytg_menu_privacy_policy_selector));
		addItem(MORE_MENU_CONTENT, new MenuItem(i++, "Back",
				R.drawable.fct_menu_back_selector));

	}

	/**
	 * Wraps one item in a map of capacity 1 that holds just its drawable under
	 * ATTRIBUTE_NAME_IMAGE, then appends it, so each list keeps its items in call order; the
	 * item's id and content are dropped.
	 */
	private static void addItem(List<Map<String, Object>> contentList,
			MenuItem item) {
		Map<String, Object> map = new HashMap<String, Object>(1);
		map.put(ATTRIBUTE_NAME_IMAGE, item.resourceDrawable);
		contentList.add(map);
	}

	/**
	 * A menu entry with an id, a label and a drawable resource.
	 */
	public static class MenuItem {
		public int id;
		public String content;
		public int resourceDrawable;

		public MenuItem(int id, String content, int resourceDrawable) {
			this.id = id;
			this.content = content;
			this.resourceDrawable = resourceDrawable;
		}

		/**
		 * Mixes content (0 when null), id and resourceDrawable with multiplier 31, starting from
		 * 1; for example, id 0 and null content give 31, then 961, then 29791 plus
		 * resourceDrawable.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((content == null) ? 0 : content.hashCode());
			result = prime * result + id;
			result = prime * result + resourceDrawable;
			return result;
		}

		/**
		 * Two items are equal only when they are of exactly the same class and have equal content
		 * (both null counts as equal), id and drawable, the same fields hashCode uses.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MenuItem other = (MenuItem) obj;
			if (content == null) {
				if (other.content != null)
					return false;
			} else if (!content.equals(other.content))
				return false;
			if (id != other.id)
				return false;
			if (resourceDrawable != other.resourceDrawable)
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "MenuItem [id=" + id + ", content=" + content
					+ ", resourceDrawable=" + resourceDrawable + "]";
		}
		
	}
}
