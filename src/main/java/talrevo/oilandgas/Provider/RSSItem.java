/*
 * Mutable holder for one feed entry's title, link, description, creator, date and GUID, filled in
 * through setters. toString returns the title so a list adapter can show items directly.
 */
package talrevo.oilandgas.Provider;

import java.util.Date;

/**
 * One item of an RSS feed.
 */
public class RSSItem {
	private String _title;
	private String _link;
	private String _description;
	private String _creator;
	/**
	 * Kept as a parsed Date, not the feed's text, so formatting is left to whoever displays it.
	 */
	private Date _date;
	private String _guid;
	
	public String get_title() {
		return _title;
	}
	
	public void set_title(String title) {
		_title = title;
	}
	
	public String get_link() {
		return _link;
	}
	
	public void set_link(String link) {
		_link = link;
	}
	
	public String get_description() {
		return _description;
	}
	
	public void set_description(String description) {
		_description = description;
	}
	
	/**
	 * The description as a page for a web view. The feed's description already holds HTML; a
	 * missing one gives an empty page.
	 */
	public String get_description_html() {
		// The description is inserted unescaped, so its markup is rendered by the web view rather
		// than shown as text.
		return "<html><body>" + (_description == null ? "" : _description) + "</body></html>";
	}
	
	public String get_creator() {
		return _creator;
	}
	
	public void set_creator(String creator) {
		_creator = creator;
	}
	
	public Date get_date() {
		return _date;
	}
	
	public void set_date(Date date) {
		_date = date;
	}
	
	public String get_guid() {
		return _guid;
	}
	
	public void set_guid(String guid) {
		_guid = guid;
	}
	
	@Override
	public String toString() {
		return _title;
	}
}
