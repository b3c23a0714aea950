// Stand-in for Forge's net.minecraftforge.client.gui.widget.ForgeSlider.
package net.minecraftforge.client.gui.widget;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A slider over [min, max] snapped to a step; a click sets the value from where it lands. */
public class ForgeSlider extends AbstractWidget {
    protected final Component prefix, suffix;
    protected final double minValue, maxValue, stepSize;
    protected final int precision;
    protected final boolean drawString;
    /** position of the knob, 0 to 1 */
    protected double value;

    public ForgeSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                       double maxValue, double currentValue, double stepSize, int precision, boolean drawString) {
        super(x, y, width, height, Component.m_237119_());
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = Math.abs(stepSize);
        this.precision = precision;
        this.drawString = drawString;
        m_93611_(currentValue);
    }

    public double getValue() { return value * (maxValue - minValue) + minValue; }

    public String getValueString() {
        return precision <= 0 ? Long.toString(Math.round(getValue()))
                : String.format(Locale.ROOT, "%." + precision + "f", getValue());
    }

    /** setValue: the value itself (between min and max), snapped to the step */
    public void m_93611_(double newValue) {
        double v = Math.max(minValue, Math.min(maxValue, newValue));
        if (stepSize > 0) v = Math.max(minValue, Math.min(maxValue, minValue + Math.round((v - minValue) / stepSize) * stepSize));
        this.value = maxValue == minValue ? 0 : (v - minValue) / (maxValue - minValue);
    }

    /**
     * Only a click moves the knob in this stub, and it extends AbstractWidget, whereas Forge's
     * slider extends AbstractSliderButton and also follows mouse drags and the arrow keys.
     */
    @Override
    protected void onClick(double mx, double my) {
        m_93611_(minValue + (mx - (x + 4)) / (width - 8) * (maxValue - minValue));
    }

    @Override
    protected void renderWidget(GuiGraphics g) {
        // The knob is a plain grey rectangle here, whereas Forge's slider draws its textured track
        // and handle.
        super.renderWidget(g);
        int knob = x + (int) (value * (width - 8));
        g.m_280509_(knob, y, knob + 8, y + height, 0xFFA0A0A0);
        if (drawString)
            g.m_280653_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(prefix.getString() + getValueString() + suffix.getString()),
                    x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }
}
