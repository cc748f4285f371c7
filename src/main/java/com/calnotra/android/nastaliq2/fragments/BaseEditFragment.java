package com.calnotra.android.nastaliq2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calnotra.android.nastaaleeq.R;
import com.calnotra.android.nastaaleeq.RootActivity;
import com.calnotra.android.nastaliq2.ContentFragment;
import com.calnotra.android.nastaliq2.KeyboardUtils;
import com.calnotra.android.nastaliq2.db.NoteEntity;
import com.calnotra.android.nastaliq2.viewmodel.MainViewModel;

import java.io.File;

/**
 * Base of the add and detail screens: shows the current note in its style (layout fragment_edit)
 * and hands every edit of the body to updateNoteBody.
 */
public abstract class BaseEditFragment extends Fragment implements ContentFragment
{

	/** Photo position 0 fills the paper, 1 fits in it, 2 stretches; 3 (no photo chosen) fills. */
	private static final ImageView.ScaleType[] PHOTO_POSITIONS = {
			ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_CENTER,
			ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP};

	private MainViewModel viewModel;

	private OnFragmentInteractionListener listener;

	public MainViewModel getViewModel()
	{
		return this.viewModel;
	}

	public void setViewModel(MainViewModel viewModel)
	{
		this.viewModel = viewModel;
	}

	public void setListener(OnFragmentInteractionListener listener)
	{
		this.listener = listener;
	}

	protected abstract void updateNoteBody(Editable editBody);

	public abstract View findCachedView(int viewId);

	public abstract void checkCameraPermission();

	public abstract void hideKeyboard();

	public abstract void clearViewCache();


	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			this.setListener((OnFragmentInteractionListener) context);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_edit, container, false);
	}


	/**
	 * Shows the current note's whole style; the paper comes last as it sets colour and photo.
	 */
	protected void initViews()
	{
		for (FontType type : new FontType[]{FontType.FONT_TYPEFACE, FontType.FONT_SIZE,
				FontType.FONT_COLOR, FontType.PHOTO_POSITION, FontType.PAPER_COLOR})
		{
			this.applyFontType(type);
		}
	}


	protected void initListeners()
	{
		((EditText) this.findCachedView(R.id.bodyText)).addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				BaseEditFragment.this.updateNoteBody(s);
			}
		});
		// A touch on the paper outside the text field hides the keyboard.
		this.findCachedView(R.id.editlayout).setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				BaseEditFragment.this.hideKeyboard();
				return false;
			}
		});
	}


	/**
	 * Shows one part of the current note's style. Does nothing without a note or a view.
	 */
	public void applyFontType(FontType fontType)
	{
		NoteEntity note = this.getViewModel() != null ? this.getViewModel().getCurrentNote() : null;
		EditText bodyText = (EditText) this.findCachedView(R.id.bodyText);
		ImageView paperPhoto = (ImageView) this.findCachedView(R.id.ivPaperPhoto);
		if (note == null || bodyText == null)
		{
			return;
		}

		switch (fontType)
		{
			case FONT_TYPEFACE:
			case FONT_STYLE:
				// The style (Typeface.NORMAL..BOLD_ITALIC) always derives from the note's font.
				bodyText.setTypeface(ResourcesCompat.getFont(this.requireContext(),
						RootActivity.Companion.getFontResId(note.getFontIndex())), note.getFontStyle());
				break;
			case FONT_SIZE:
				bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, note.getFontSize());
				break;
			case FONT_COLOR:
				bodyText.setTextColor(note.getTextColor());
				break;
			case PHOTO_POSITION:
				int position = note.getPhotoPosition();
				paperPhoto.setScaleType(PHOTO_POSITIONS[position >= 0 && position < 4 ? position : 3]);
				break;
			case PAPER_COLOR:
			case PAPER_PHOTO_URL:
				// The paper has its colour and, over it, the photo if one is set.
				this.findCachedView(R.id.editlayout).setBackgroundColor(note.getPaperColor());
				String url = note.getPaperPhotoUrl();
				if (url == null || url.length() == 0)
				{
					Glide.with(this).clear(paperPhoto);
				}
				else
				{
					// Not transformed, so the photo position can change without loading again.
					Glide.with(this).load(new File(url)).dontTransform().into(paperPhoto);
				}
				break;
		}
	}


	/**
	 * Shows the change; DetailFragment's updateNoteBody also stores the note, AddFragment stores
	 * it when the screen is left.
	 */
	@Override
	public void onNoteChanged(FontType fontType)
	{
		this.applyFontType(fontType);
		EditText bodyText = (EditText) this.findCachedView(R.id.bodyText);
		if (bodyText != null)
		{
			this.updateNoteBody(bodyText.getText());
		}
	}


	@Override
	public void startDocumentScan()
	{
		this.checkCameraPermission();
	}


	@Override
	public void share()
	{
		if (this.getActivity() != null)
		{
			KeyboardUtils.shareView(this.getActivity(), this.findCachedView(R.id.editlayout), R.layout.wait_view_small);
		}
	}
}
