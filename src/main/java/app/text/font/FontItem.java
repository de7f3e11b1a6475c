/*
 * Describes one row of the font list: the download observer, font key, optional picture and id are
 * fixed at construction, while nleName stays null until the font file has been registered with
 * TextFontHelper.
 */
package app.text.font;

import com.soldaza.R;

public class FontItem {
	public final MarketDownloadObserver resource;
	public final String fontKey;
	public final String picture;
	public final String id;
	public String nleName;

	public FontItem(MarketDownloadObserver resource, String fontKey, String picture, String id) {
		this.resource = resource;
		this.fontKey = fontKey;
		this.picture = picture;
		this.id = id;
	}

	public MarketDownloadObserver getResource() {
		return resource;
	}

	public String getNleName() {
		return nleName;
	}

	public String getPicture() {
		return picture;
	}

	public int getIconResId() {
		// The "default" key uses a bundled drawable instead of a TextFontHelper icon lookup.
		if("default".equals(fontKey)) {
			return R.drawable.font_default;
		}
		return TextFontHelper.getInstance().getFontIcon(fontKey);
	}

	public String getId() {
		return id;
	}

	public String getFontKey() {
		return fontKey;
	}

	public void setNleName(String fontName) {
		this.nleName = fontName;
	}
}
