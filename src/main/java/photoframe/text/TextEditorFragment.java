/*
 * Hosts a text-entry panel where the user types sticker text and picks a text colour, an optional
 * background swatch and a font, then hands the result to the host activity. onCreateView wires the
 * views, loads the existing style in edit mode and opens the keyboard. onClick routes the toolbar
 * taps, and the two inner adapters write the chosen colour or typeface back into the fragment's
 * shared fields (textColor, backgroundColor, typeface, selectedColorIndex, hasBackground). The
 * static EditDualFrameActivity.editorMode decides whether requireActivity() is cast to the dual or
 * the single frame activity, so the host must be the matching one. On confirm, those fields are
 * sent to that activity as either an update or a new sticker.
 */
package photoframe.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dual.kidsphotoframes.R;
import com.evlelor.photoframe.EditDualFrameActivity;
import com.evlelor.photoframe.EditSingleFrameActivity;
import com.evlelor.photoframe.KidsPhotoFrameApplication;
import com.evlelor.photoframe.OnlineTTF;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEditorFragment extends Fragment implements View.OnClickListener {
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;

    private RecyclerView backgroundList, fontList;
    private ArrayList<OnlineTTF> fonts;
    private RelativeLayout fontLayout;
    private ImageView backgroundCheck, typeHereIcon, fontIcon;
    /**
     * keyboardShown follows the visibility events registered in observeKeyboard and decides
     * whether taps hide or show the keyboard; editMode is true when an existing sticker is being
     * edited; hasBackground says whether backgroundColor is drawn behind the text.
     */
    private boolean keyboardShown = false, editMode = false, hasBackground = false;
    private Typeface typeface = null;
    private EditText editText;
    /**
     * Colour sent on confirm; with a background on, selectColor sets it to the swatch colour and
     * the confirm branch then replaces it with black or white.
     */
    private int textColor = 0;
    /**
     * A backgroundColor of 0 means no background, since 0 is a fully transparent ARGB value;
     * selectedColorIndex is the palette position shown as selected and also picks black (index 0)
     * or white text on a background.
     */
    private int backgroundColor = 0, selectedColorIndex = 0;

    /**
     * Reloads the rounded drawable each time so the fill starts from its default look, then
     * recolours it; passing 0 gives a transparent fill.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyBackgroundColor(int color) {
        // Set the default appearance
        editText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        // mutate() gives this EditText its own drawable state, so setColor does not recolour other
        // views built from the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) editText.getBackground().mutate();
        // Update the background color
        gradientDrawable.setColor(color);
        gradientDrawable.invalidateSelf();
    }

    /**
     * Passing isEditNot as true makes the fragment start from the host activity's current text,
     * colour, background and typeface; onCreateView reads this argument, so the fragment has to be
     * created here.
     */
    public static TextEditorFragment newInstance(boolean isEditNot) {
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isEditNot", isEditNot);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds one OnlineTTF per name in the fontcategory array. The adapter is made only on the
     * first call with a non-empty array; later calls (each tap on the font icon) rebuild the fonts
     * field and return early, leaving the existing adapter and the list it was given in place.
     * fontCount equals the list size, so every row is read from the app's assets.
     */
    private void loadFonts() {
        List<String> fontFiles;
        fontFiles = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
        fonts = new ArrayList<>();
        for (int i = 0; i < fontFiles.size(); i++) {
            OnlineTTF font = new OnlineTTF();
            font.setFfile(fontFiles.get(i));
            fonts.add(font);
        }
        if (fontFiles.size() <= 0 || this.fontAdapter != null) {
            return;
        }
        fontAdapter = new FontAdapter(TextEditorFragment.this, fonts, fontFiles.size());
        fontList.setAdapter(fontAdapter);

    }

    /**
     * Builds the round swatch for one palette entry, using the threefive dimension for both
     * intrinsic width and height.
     */
    private ShapeDrawable createColorCircle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicWidth((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        circle.setIntrinsicHeight((int) requireActivity().getResources().getDimension(R.dimen.threefive));
        circle.getPaint().setColor(color);
        return circle;
    }

    /**
     * Clears fullscreen and asks for resize input mode so the panel shrinks above the soft
     * keyboard instead of being covered by it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_editor, container, false);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText = rootView.findViewById(R.id.etForText);
        fontLayout = rootView.findViewById(R.id.rlFont);
        fontList = rootView.findViewById(R.id.rvAssestText);
        typeHereIcon = rootView.findViewById(R.id.ivTypeTextHere);
        fontIcon = rootView.findViewById(R.id.ivFont);
        backgroundList = rootView.findViewById(R.id.rvnormaltbgText);
        backgroundCheck = rootView.findViewById(R.id.txt_backgroundCheck);
        // getArguments() is null unless the fragment came from newInstance, and this line then
        // throws.
        editMode = getArguments().getBoolean("isEditNot", false);
        rootView.findViewById(R.id.ivAddTextSticker).setOnClickListener(this);
        backgroundCheck.setOnClickListener(this);
        typeHereIcon.setOnClickListener(this);
        fontIcon.setOnClickListener(this);
        rootView.findViewById(R.id.llTextClose).setOnClickListener(this);
        fontList.setLayoutManager(new GridLayoutManager(requireActivity(), 2, GridLayoutManager.VERTICAL, false));
        backgroundList.setLayoutManager(new LinearLayoutManager(requireActivity(),RecyclerView.HORIZONTAL,false));
        // New text starts white with no background; the edit branches below replace this with the
        // sticker's current style.
        textColor = Color.WHITE;
        // The dual activity is used only when editorMode is "dual"; in edit mode any other value
        // casts the host to the single-frame activity.
        if(editMode && EditDualFrameActivity.editorMode.equals("dual"))
        {
            textColor = ((EditDualFrameActivity) requireActivity()).getTextColor();
            typeface = ((EditDualFrameActivity) requireActivity()).getTextTypeface();
            backgroundColor = ((EditDualFrameActivity) requireActivity()).getTextBackColor();

            // A non-zero stored background means the sticker already had one, so the toggle icon
            // switches to its on state.
            if (backgroundColor != 0) {
                hasBackground = true;
                backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
            }
            editText.setText(((EditDualFrameActivity) requireActivity()).getTextContent());
            editText.setTextColor(textColor);
            // Called even for 0, which resets the drawable to a transparent fill.
            applyBackgroundColor(backgroundColor);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }
        }
        else if(editMode)
        {
            textColor = ((EditSingleFrameActivity) requireActivity()).getTextColor();
            typeface = ((EditSingleFrameActivity) requireActivity()).getTextTypeface();
            backgroundColor = ((EditSingleFrameActivity) requireActivity()).getBackTextColor();

            if (backgroundColor != 0) {
                hasBackground = true;
                backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
            }
            editText.setText(((EditSingleFrameActivity) requireActivity()).getTextValue());
            editText.setTextColor(textColor);
            applyBackgroundColor(backgroundColor);
            if (typeface != null) {
                editText.setTypeface(typeface);
            }
        }
        // setupColorList has to run after the edit-mode fields are loaded, because it searches the
        // palette for the current colour.
        setupColorList();
        observeKeyboard();
        editText.setOnClickListener(TextEditorFragment::onEditTextClick);
        // The keyboard opens as soon as the panel is built, with the visibility listener already
        // registered to track it.
        showKeyboard();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private static void onEditTextClick(View v) {
    }

    /**
     * Opening the keyboard hides the font panel so the two are not shown together; closing it
     * leaves the panel as it is.
     */
    private void updateKeyboardState(boolean isOpen) {
        if (isOpen) {
            fontLayout.setVisibility(View.GONE);
        }
        keyboardShown = isOpen;
    }

    /**
     * Creates the palette adapter once and reattaches it on later calls. In edit mode the first
     * palette entry equal to the current colour (the background if on, else the text) becomes
     * selected; with no match the index stays at 0.
     */
    private void setupColorList() {
        if (colorAdapter == null) {
            final int currentColor = hasBackground ? backgroundColor : textColor;
            ArrayList<Integer> colors = KidsPhotoFrameApplication.getInstance().getColorPalette();
            if(editMode){
                for (int i = 0; i < colors.size(); i++) {
                    // colors.get(i) is an Integer unboxed for this comparison, so equal ARGB
                    // values match by value.
                    if (colors.get(i) == currentColor) {
                        selectedColorIndex = i;
                        break;}
                }
            }
            colorAdapter = new ColorAdapter(colors);
        }
        backgroundList.setAdapter(colorAdapter);
    }

    //When Background is not selected
    private void setTextColor(@ColorInt int color) {
        // Stores the colour as well as showing it, so a later confirm or background toggle uses
        // it.
        textColor = color;
        editText.setTextColor(color);
    }

    /**
     * Called from FontAdapter.selectFont; the stored typeface is what confirm sends to the host,
     * and it stays null if no font was chosen outside edit mode.
     */
    public void applyTypeface(Typeface tf, int position) {
        typeface = tf;
        editText.setTypeface(tf);
    }

    /**
     * Registers updateKeyboardState with the library's keyboard visibility events for the host
     * activity.
     */
    private void observeKeyboard() {
        KeyboardVisibilityEvent.setEventListener(requireActivity(), this::updateKeyboardState);
    }

    /**
     * Turns the background on with the given colour: both fields take that colour, while the
     * visible text is black on the first swatch and white on the others. For example, tapping
     * swatch 3 stores its colour for background and text and draws white text on it.
     */
    private void selectColor(@ColorInt int color, int position) {
        backgroundColor = color;
        textColor = color;
        if (position == 0)
            editText.setTextColor(Color.BLACK);
        else
            editText.setTextColor(Color.WHITE);
        applyBackgroundColor(color);
    }

    /**
     * requestFocus comes first so the keyboard opens for the EditText; toggleSoftInput flips the
     * current state, so calling it while the keyboard is up would close it instead.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Puts back the fullscreen flag cleared in onCreateView and asks the host to bring back its
     * editor view; the host type again follows editorMode.
     */
    private void leaveFullscreenMode() {
        if(EditDualFrameActivity.editorMode.equals("dual")) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditDualFrameActivity) requireActivity()).showEditorFragmentBack();
        }
        else{
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((EditSingleFrameActivity) requireActivity()).enterFullscreen();
        }
    }

    /**
     * Resets both toolbar icons to the white filter, then tints the tapped one light yellow, so
     * only one is highlighted at a time.
     */
    private void highlightIcon(ImageView v) {
        fontIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        typeHereIcon.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        v.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.light_yellow), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * getCurrentFocus can return null, so a new View takes its place to give getWindowToken a
     * receiver.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        if (view == null) {
            view = new View(requireActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dispatches taps on the two toolbar icons, the close button, the confirm button and the
     * background toggle.
     */
    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForDrawables"})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTypeTextHere:
                highlightIcon((ImageView) view);

                // keyboardShown lets the same icon close the keyboard when it is open and open it
                // when it is closed.
                if (keyboardShown) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }

                fontLayout.setVisibility(View.GONE);
                break;
            case R.id.ivFont:
                highlightIcon((ImageView) view);

                fontLayout.setVisibility(View.VISIBLE);

                // Fonts are loaded the first time this panel is opened rather than in
                // onCreateView.
                loadFonts();

                if (keyboardShown)
                    hideKeyboard();
                break;
            case R.id.llTextClose:
                if (keyboardShown)
                    hideKeyboard();
                // Close leaves without sending anything to the host.
                leaveFullscreenMode();
                break;
            case R.id.ivAddTextSticker:
                if (keyboardShown) {
                    hideKeyboard();
                }
                leaveFullscreenMode();
                // Without a background, 0 is sent as the background colour. With one, textColor
                // still holds the swatch colour set by selectColor and must be replaced before
                // sending, so the sticker matches what the preview showed.
                if (!hasBackground)
                    backgroundColor = 0;
                else
                // On a background, text is black for the first swatch and white for the others
                textColor = selectedColorIndex == 0 ? Color.BLACK : Color.WHITE;
                // In edit mode the host updates the sticker being edited; otherwise a new sticker
                // is added. A mode other than "dual" or "single" sends nothing.
                if(EditDualFrameActivity.editorMode.equals("dual")) {
                    if (editMode)
                        ((EditDualFrameActivity) requireActivity()).updateTextStyle(textColor, backgroundColor, typeface, editText.getText().toString());
                    else
                        ((EditDualFrameActivity) requireActivity()).addTextSticker(textColor, backgroundColor, typeface, editText.getText().toString());
                }
                else if(EditDualFrameActivity.editorMode.equals("single")){
                    if (editMode)
                        ((EditSingleFrameActivity) requireActivity()).applyTextStyle(textColor, backgroundColor, typeface, editText.getText().toString());
                    else
                        ((EditSingleFrameActivity) requireActivity()).addTextSticker(textColor, backgroundColor, typeface, editText.getText().toString());
                }
                break;
            case R.id.txt_backgroundCheck:
                // Turning the background off makes its colour the text colour; for example, a red
                // background with white text becomes red text with no background. Turning it on
                // goes back through selectColor, using the current text colour and the selected
                // swatch index.
                if (hasBackground) {
                    if (backgroundColor != 0)
                        textColor = backgroundColor;
                    backgroundColor = 0;
                    applyBackgroundColor(backgroundColor);
                    setTextColor(textColor);
                    hasBackground = false;
                    backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.tu));
                } else {
                    hasBackground = true;
                    selectColor(textColor, selectedColorIndex);
                    backgroundCheck.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ts));
                }
                break;
        }
    }

    /**
     * Lists the fonts in a two-column grid; the row at selectedPosition (starting at 0) is drawn
     * yellow and the rest grey. Rows below fontCount come from the assets' fonts folder, the
     * others from files on storage.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
        private TextEditorFragment owner;
        private List<OnlineTTF> fontItems;
        private int selectedPosition = 0;
        private int fontCount;

        public FontAdapter(TextEditorFragment owner, List<OnlineTTF> fonts, int fontCount) {
            this.owner = owner;
            fontItems = fonts;
            this.fontCount = fontCount;

        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            private FontViewHolder(View v) {
                super(v);
                label = v.findViewById(R.id.tvOffline);
            }
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offline_text, parent, false));
        }

        @Override
        public void onBindViewHolder(FontViewHolder h, @SuppressLint("RecyclerView") final int p) {
            // Asset rows show the file name minus its last four characters, e.g. "Lobster.ttf" (11
            // characters) shows "Lobster"; if the font fails to load, the label keeps whatever
            // typeface the row already had.
            if (fontCount > p) {
                h.label.setVisibility(View.VISIBLE);
                h.label.setText(fontItems.get(p).getFfile().substring(0, fontItems.get(p).getFfile().length() - 4));
                try {
                    Typeface font = Typeface.createFromAsset(owner.requireActivity().getAssets(), "fonts/" + fontItems.get(p).getFfile());
                    h.label.setTypeface(font);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // File rows take the name with underscores turned into spaces, then drop its first
                // 13 and last 4 characters; a name shorter than 17 characters makes substring
                // throw.
                String head = fontItems.get(p).getName();
                head = head.replace("_", " ");
                head = head.substring(13, head.length() - 4);
                h.label.setText(head);
                Typeface font = Typeface.createFromFile(fontItems.get(p).getFilePath());
                h.label.setTypeface(font);

            }
            if (selectedPosition == p) {
                h.label.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.yellow));
            } else {
                h.label.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.color_grey));
            }
            // Each bind replaces the row's listener, so a recycled row selects the font it now
            // shows.
            h.label.setOnClickListener(v -> selectFont(p, h, v));
        }

        @Override
        public int getItemCount() {
            return fontItems.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Asset fonts are applied directly and load errors are only printed; file fonts need the
         * file to exist, otherwise a toast shows the first_download_font string and the selection
         * stays unchanged.
         */
        private void selectFont(int position, FontViewHolder holder, View v) {
            if (fontCount > position) {
                try {
                    selectedPosition = position;
                    // This writes the fragment's typeface field, which applyTypeface then sets
                    // again.
                    typeface = Typeface.createFromAsset(owner.requireActivity().getAssets(), "fonts/" + fontItems.get(position).getFfile());
                    // holder.getAdapterPosition() is passed as the position, but applyTypeface ignores it.
                    owner.applyTypeface(typeface, holder.getAdapterPosition());

                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {

                File fontPath = new File(fontItems.get(position).getFilePath());
                if (fontPath.exists()) {
                    selectedPosition = position;
                    typeface = Typeface.createFromFile(fontItems.get(position).getFilePath());
                    owner.applyTypeface(typeface, holder.getAdapterPosition());
                } else {
                    Toast.makeText(owner.requireActivity(), owner.requireActivity().getResources().getString(R.string.first_download_font), Toast.LENGTH_SHORT).show();
                }
            }

            // Rebinds every row so the yellow highlight moves to the new selection; it runs even
            // when loading failed.
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the palette as swatches in a horizontal row and marks the entry at the fragment's
     * selectedColorIndex, which is shared with setupColorList, selectColor and the background
     * toggle.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> list) {
            colors = list;
        }

        @Override
        public ColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_bg_layout, parent, false));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorDot;
            ImageView selectedMark;

            private ColorViewHolder(View view) {
                super(view);
                colorDot = view.findViewById(R.id.imageView);
                selectedMark = view.findViewById(R.id.imageViewSelected);
            }
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // The mark is hidden with INVISIBLE rather than GONE, so rows keep the same size
            // whether marked or not.
            if (selectedColorIndex == position) {
                holder.selectedMark.setImageResource(R.drawable.selected_cricleborder);
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.INVISIBLE);
            }

            // A new circle drawable is built on every bind.
            holder.colorDot.setImageDrawable(createColorCircle(colors.get(position)));
            holder.colorDot.setOnClickListener(v -> onColorClicked(holder, position, v));
        }

        /**
         * With a background on, the tap sets both colours through selectColor; with it off, only
         * the text colour changes.
         */
        private void onColorClicked(ColorViewHolder holder, int position, View view) {
            try {
                if (hasBackground) {
                    // Uses the holder's position (getAdapterPosition()) for the index but the bound position for
                    // the colour; both agree only when the list has not changed since binding.
                    selectedColorIndex = holder.getAdapterPosition();
                    selectColor(colors.get(position), holder.getAdapterPosition());

                } else {
                    selectedColorIndex = holder.getAdapterPosition();
                    setTextColor(colors.get(position));
                }
                // Rebinds all swatches so the mark moves; any exception in the handler is printed
                // and the tap is otherwise ignored.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

    }

}
