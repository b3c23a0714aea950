package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ForgeSlider;

/**
 * In-game config editor for the entries in {@link ModConfig#BY_CATEGORY}, grouped into
 * collapsible categories. {@link #save()} writes the listed values to {@link ModConfig#SPEC} and
 * sends them to the server via {@link ModNetwork#sendConfigUpdate}. It is only opened for gods
 * (see {@link ModConfigKeyHandler}); the Reset button restores every listed value to its default.
 */
@OnlyIn(Dist.CLIENT)
public class ModConfigScreen extends Screen {

    /**
     * Rows are 24 px tall and hold 20-px widgets, leaving a 4-px gap. TOP (36) keeps content below
     * the title, which is drawn at y = 12.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int HEADER_HEIGHT = 22;
    private static final int TOP = 36;
    /** Width reserved for the numeric value box on the right. */
    private static final int BOX_WIDTH = 56;

    /** One row of widgets sharing a Y offset: a category header has just a button, a value row
     *  a slider + box. layout() scrolls the whole row by setting each widget's Y together. */
    private static final class Row {
        final List<AbstractWidget> widgets = new ArrayList<>();
        final int baseY;
        final int height;

        Row(int baseY, int height) { this.baseY = baseY; this.height = height; }
    }

    private final Screen parent;
    /** Collapsed state per category — all collapsed by default. */
    private final Map<String, Boolean> collapsed = new LinkedHashMap<>();
    /**
     * sliders, boxes and rowEntries are parallel lists: index i of each refers to the same entry.
     * save, reset and render depend on this, so they must always be cleared and appended together.
     */
    private final List<ForgeSlider> sliders = new ArrayList<>();
    private final List<EditBox> boxes = new ArrayList<>();
    private final List<ModConfig.Entry> rowEntries = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    // Layout geometry, recomputed in rebuild() (also needed to position the value box).
    private int contentWidth;
    private int left;
    /** Scroll offset (px) of the content. */
    private int scroll = 0;
    private int maxScroll = 0;
    private int contentHeight = 0;
    private Button saveButton;
    private Button resetButton;
    /** Set when a category header is toggled — rebuilt next frame (safe vs. click context). */
    private boolean needsRebuild = false;

    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_("config.determination_extractor_mod_1789827457.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        rebuild();
    }

    /** (Re)creates every widget from scratch, honouring the current collapsed state and scroll
     *  offset. Called on open and whenever a category is toggled. */
    private void rebuild() {
        m_169413_(); // clear all widgets
        rows.clear();
        sliders.clear();
        boxes.clear();
        rowEntries.clear();

        // Content takes the screen width minus 20 px on each side, but never less than 240.
        // Example: width 400 gives contentWidth 360 and left 20. Below 280 px wide, left goes
        // negative.
        contentWidth = Math.max(240, f_96543_ - 40);
        left = (f_96543_ - contentWidth) / 2;
        int y = TOP;

        for (Map.Entry<String, List<ModConfig.Entry>> group : ModConfig.BY_CATEGORY.entrySet()) {
            String category = group.getKey();
            // Categories absent from the map count as collapsed.
            boolean isCollapsed = collapsed.getOrDefault(category, true);
            Row header = new Row(y, HEADER_HEIGHT);
            header.widgets.add(Button.m_253074_(
                    Component.m_237113_((isCollapsed ? "[+] " : "[-] ")
                            + Component.m_237115_("config.determination_extractor_mod_1789827457.category." + category).getString()),
                    round -> toggle(category))
                    .m_252987_(left, y, contentWidth, 20)
                    .m_253136_());
            rows.add(header);
            for (AbstractWidget w : header.widgets) m_142416_(w);
            y += HEADER_HEIGHT;
            // A collapsed category adds only its header row, so its entries are left out of
            // sliders, boxes and rowEntries.
            if (isCollapsed) continue;

            for (ModConfig.Entry entry : group.getValue()) {
                Row row = new Row(y, ROW_HEIGHT);
                // Example: contentWidth 360 gives a 300-px slider, then a 4-px gap, then the 56-px
                // box.
                int sliderWidth = contentWidth - BOX_WIDTH - 4;
                ForgeSlider slider = new ForgeSlider(left, y, sliderWidth, 20,
                        Component.m_237115_(entry.translationKey), Component.m_237119_(),
                        entry.min, entry.max, entry.current(), entry.step, entry.precision, true);
                EditBox box = new EditBox(f_96547_, left + sliderWidth + 4, y, BOX_WIDTH, 20, Component.m_237119_());
                box.m_94199_(12);
                box.m_94144_(format(entry.current(), entry.precision));
                // Only allow digits, '.', '-' so the box never holds garbage.
                box.m_94153_(s -> s.isEmpty() || s.matches("-?\\d*\\.?\\d*"));
                // On typing, drive the slider once the text parses (clamped to the entry's range).
                box.m_94151_(s -> onTyped(slider, s, entry));

                row.widgets.add(slider);
                row.widgets.add(box);
                rows.add(row);
                for (AbstractWidget w : row.widgets) m_142416_(w);
                sliders.add(slider);
                boxes.add(box);
                rowEntries.add(entry);
                y += ROW_HEIGHT;
            }
        }

        contentHeight = y - TOP;
        // Fixed bottom buttons (not part of the scrolling viewport).
        int btnY = f_96544_ - 32;
        int btnW = 100;
        saveButton = Button.m_253074_(Component.m_237115_("config.determination_extractor_mod_1789827457.save"), b -> save())
                .m_252987_(f_96543_ / 2 - btnW - 4, btnY, btnW, 20)
                .m_253136_();
        resetButton = Button.m_253074_(Component.m_237115_("config.determination_extractor_mod_1789827457.reset"), b -> reset())
                .m_252987_(f_96543_ / 2 + 4, btnY, btnW, 20)
                .m_253136_();
        m_142416_(saveButton);
        m_142416_(resetButton);

        // Example: 300 px of content in a 164-px viewport gives maxScroll 136. Content that fits
        // gives 0.
        maxScroll = Math.max(0, contentHeight - viewportHeight());
        // The previous scroll offset survives a rebuild and is clamped to the new maxScroll here.
        layout();
    }

    /** Flips a category's collapsed state; defers the rebuild to the next frame (never rebuild
     *  mid-click). */
    private void toggle(String category) {
        // Because the default is collapsed, the first toggle of a category expands it.
        collapsed.put(category, !collapsed.getOrDefault(category, true));
        needsRebuild = true;
    }

    /** Height of the scrollable content viewport (between the top bar and the bottom buttons). */
    private int viewportHeight() {
        // Example: a screen 240 px high gives 240 − 40 − 36 = 164 px.
        return f_96544_ - 40 - TOP;
    }

    /** Places every row at its scrolled Y and shows only the rows that intersect the viewport;
     *  hidden rows are invisible and receive no input. Called on open, toggle, and scroll. */
    private void layout() {
        scroll = Mth.m_14045_(scroll, 0, maxScroll);
        int viewportTop = TOP;
        int viewportBottom = f_96544_ - 40;
        for (Row row : rows) {
            int y = row.baseY - scroll;
            // The 2-px slack keeps rows that are only partly inside the viewport visible.
            boolean visible = y + row.height > viewportTop - 2 && y < viewportBottom + 2;
            for (AbstractWidget w : row.widgets) {
                w.m_253211_(y);
                w.f_93624_ = visible;
            }
        }
    }

    /** Mouse wheel scrolls the config content. */
    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // One wheel notch moves 2 rows (48 px). A positive delta scrolls toward the top.
        scroll -= (int) (delta * ROW_HEIGHT * 2);
        layout();
        return true;
    }

    /**
     * Only entries of expanded categories are in rowEntries, so only those values are stored and
     * sent. The slider value is used, not the box text; typed input reaches the slider already
     * clamped.
     */
    private void save() {
        Map<String, Double> updates = new LinkedHashMap<>();
        for (int i = 0; i < rowEntries.size(); i++) {
            ModConfig.Entry entry = rowEntries.get(i);
            double value = sliders.get(i).getValue();
            entry.value.set(value);
            updates.put(entry.path, value);
        }
        ModConfig.SPEC.save();
        // Send the changed values to the server.
        ModNetwork.sendConfigUpdate(updates);
    }

    private void reset() {
        for (int i = 0; i < rowEntries.size(); i++) {
            ModConfig.Entry entry = rowEntries.get(i);
            double def = entry.value.getDefault();
            sliders.get(i).m_93611_(def);
            // A focused box keeps the user's text. Render refreshes it from the slider once focus
            // leaves.
            if (!boxes.get(i).m_93696_()) boxes.get(i).m_94144_(format(def, entry.precision));
        }
    }

    /** Drives the slider from the value box once the whole text parses as a number. */
    private void onTyped(ForgeSlider slider, String s, ModConfig.Entry entry) {
        // These partial inputs pass the box filter but cannot be parsed.
        if (s == null || s.isEmpty() || s.equals("-") || s.equals(".")) return;
        try {
            double v = Double.parseDouble(s);
            // Example: typing 500 for an entry with max 100 sets the slider to 100.
            slider.m_93611_(Mth.m_14008_(v, entry.min, entry.max));
        } catch (NumberFormatException ignored) {
            // Incomplete number — leave the slider as is.
        }
    }

    private String format(double v, int precision) {
        // A precision of 0 or less shows a rounded integer, e.g. 2.6 shows as "3". Locale.ROOT
        // always uses '.' as the decimal mark, so the text passes the box filter and parseDouble.
        if (precision <= 0) return Long.toString(Math.round(v));
        return String.format(Locale.ROOT, "%." + precision + "f", v);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The rebuild happens here, outside the header button's click handler, which is why toggle
        // only sets the flag.
        if (needsRebuild) {
            needsRebuild = false;
            rebuild();
        }
        this.m_280273_(g); // dark background
        // Live readout: refresh each value box from its slider each frame, unless the user is
        // typing in it. Reflects changes from dragging, typing, or Reset alike.
        for (int i = 0; i < boxes.size(); i++) {
            EditBox box = boxes.get(i);
            if (box.m_93696_()) continue;
            String text = format(sliders.get(i).getValue(), rowEntries.get(i).precision);
            if (!text.equals(box.m_94155_())) {
                box.m_94144_(text);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick); // renders the visible buttons/sliders/boxes
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent screen. When opened by ModConfigKeyHandler, the parent is null.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parent);
    }
}
