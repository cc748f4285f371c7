/*
 * Holds one stored note as plain fields with getters and setters, which NoteDaoImpl fills from
 * columns and binds to them. The NoteData constructor turns a note of the nastaaleeq screens into
 * an entity, mapping palette indices to colours.
 */
package com.calnotra.android.nastaliq2.db;

import com.calnotra.android.nastaaleeq.dao.NoteData;
import com.calnotra.android.nastaaleeq.view.palette.ColorPalette;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of noteTable (see NoteDataBase_Impl for the columns). fontStyle has no column: it lives
 * only while the note is open.
 */
public class NoteEntity
{
	private long id;
	/**
	 * Strings start empty, not null, so a new entity has text in every string field until a setter
	 * puts null in.
	 */
	private String title = "";
	private String body = "";
	private String date = "";
	private int textColor;
	private int paperColor;
	private int fontIndex;
	private int fontSize;
	private int fontStyle;
	private String paperPhotoUrl = "";
	private int photoPosition;
	private int texture;

	public NoteEntity() { }

	/** A note of the older note screens (nastaaleeq), dated now; their colour indices become colours, a background of -1 stays. */
	public NoteEntity(NoteData data)
	{
		// The text colour index must be a palette index from 0 to 13; index 0 gives opaque black.
		id = data.getId(); title = data.getTitle(); body = data.getBody(); textColor = ColorPalette.Companion.getColor(data.getTextColor());
		// Background index 2 gives 0xFFC62828, while -1 stays -1, which as an ARGB int is opaque
		// white; progress becomes fontSize.
		paperColor = data.getBackgroundColor() < 0 ? -1 : ColorPalette.Companion.getColor(data.getBackgroundColor()); fontIndex = data.getFont(); fontSize = data.getProgress();
		// photoPosition is not carried over and stays 0.
		paperPhotoUrl = data.getPhotoUrl(); texture = data.getTexture();
		// NoteData carries no date, so the entity is stamped with the time of conversion, to the
		// minute, in the default locale.
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	/** The list shows the body as the note's content. */
	public String getContent() { return body; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public int getTextColor() { return textColor; }
	public void setTextColor(int textColor) { this.textColor = textColor; }
	public int getPaperColor() { return paperColor; }
	public void setPaperColor(int paperColor) { this.paperColor = paperColor; }
	public int getFontIndex() { return fontIndex; }
	public void setFontIndex(int fontIndex) { this.fontIndex = fontIndex; }
	public int getFontSize() { return fontSize; }
	public void setFontSize(int fontSize) { this.fontSize = fontSize; }
	public int getFontStyle() { return fontStyle; }
	public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
	public String getPaperPhotoUrl() { return paperPhotoUrl; }
	public void setPaperPhotoUrl(String paperPhotoUrl) { this.paperPhotoUrl = paperPhotoUrl; }
	public int getPhotoPosition() { return photoPosition; }
	public void setPhotoPosition(int photoPosition) { this.photoPosition = photoPosition; }
	public int getTexture() { return texture; }
	public void setTexture(int texture) { this.texture = texture; }
}
