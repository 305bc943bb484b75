/*
 * Edits a template's element list. It gives new logo and text elements ids and hierarchy
 * priorities, inserts and removes them, and sorts the list by priority. Ids must be unique across
 * both the main and the secondary element lists. Logos are kept just below all text elements in
 * priority: createLogoElement picks the slot and addLogo shifts the texts up to make room, so the
 * two must be called in that order. The static helpers build background image elements that use a
 * fixed colour or image background.
 */
package com.prilaren.instories.manager;

import android.text.TextUtils;

import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.template.entity.BaseElement;
import com.prilaren.instories.template.entity.Constraints;
import com.prilaren.instories.template.entity.ConstraintsUnit;
import com.prilaren.instories.template.entity.ImageElement;
import com.prilaren.instories.template.entity.LogoElement;
import com.prilaren.instories.template.entity.MediaElement;
import com.prilaren.instories.template.entity.TextElement;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.widget.LogoStickerView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ElementListManager {

    private List<BaseElement> elements;
    private List<BaseElement> secondaryElements;

    public ElementListManager(List<BaseElement> elements, List<BaseElement> secondaryElements) {
        this.elements = elements;
        this.secondaryElements = secondaryElements;
    }

    /**
     * Only changes elements that report isNoBackgroundObj. An empty color selects the element's
     * imageName as a config_image background; otherwise the colour itself is used.
     */
    public static void applyNoBackgroundStyle(ImageElement element) {
        if (element.isNoBackgroundObj()) {
            Background background = new Background();
            if (TextUtils.isEmpty(element.color)) {
                background.type = "config_image";
                background.imageName = element.imageName;
            } else {
                background.type = "color";
                background.color = element.color;
            }
            element.background = background;
            element.backgroundType = 1022;
        }
    }

    /**
     * With isFull the element gets a fixed absolute box of 1242 by 2208 at 0,0. Otherwise it gets
     * zero top and left offsets and width and height percentages of 1, so it covers its parent.
     * Either way the background is solid #ffffff.
     */
    public static ImageElement createBackgroundImage(boolean isFull) {
        ImageElement backgroundElement = new ImageElement();
        backgroundElement.type = "image";
        backgroundElement.constraints = new Constraints();

        if (isFull) {
            backgroundElement.constraints.x = 0;
            backgroundElement.constraints.y = 0;
            backgroundElement.constraints.w = 1242;
            backgroundElement.constraints.h = 2208;
        } else {
            backgroundElement.constraints.top = new ConstraintsUnit();
            backgroundElement.constraints.left = new ConstraintsUnit();
            backgroundElement.constraints.width = new ConstraintsUnit();
            backgroundElement.constraints.height = new ConstraintsUnit();

            backgroundElement.constraints.top.percentage = 0;
            backgroundElement.constraints.left.percentage = 0;
            backgroundElement.constraints.width.percentage = 1;
            backgroundElement.constraints.height.percentage = 1;
        }

        backgroundElement.backgroundType = 1022;

        Background background = new Background();
        backgroundElement.background = background;
        backgroundElement.background.type = "color";
        backgroundElement.background.color = "#ffffff";

        return backgroundElement;
    }

    /**
     * Returns the lowest priority held by any text element, which is the slot a new logo takes.
     * With no text, it returns the highest priority plus 1 (never below 1). For example, texts at
     * 3 and 5 give 3, and priorities {1, 2} with no text give 3.
     */
    private int findTextPriority() {
        int priority = Integer.MAX_VALUE;
        for (BaseElement element : elements) {
            if (element instanceof TextElement) {
                priority = Math.min(priority, element.hierarchyPriority);
            }
        }

        if (priority == Integer.MAX_VALUE) {
            priority = 0;
            for (BaseElement element : elements) {
                priority = Math.max(priority, element.hierarchyPriority);
            }
            ++priority;
        }

        return priority;
    }

    /**
     * Expects a logoElement whose priority already came from findTextPriority. Raising every text
     * by one frees that slot: texts at 3 and 5 become 4 and 6 under a logo at 3.
     */
    public void addLogo(LogoElement logoElement) {
        List<BaseElement> pendingElements = elements;
        for (BaseElement element : pendingElements) {
            if (element instanceof TextElement) {
                ++element.hierarchyPriority;
            }
        }
        elements.add(logoElement);
    }

    public void addText(TextElement textElement) {
        elements.add(textElement);
    }

    /**
     * The height keeps the image's aspect ratio at the default logo width, rounded to the nearest
     * int; a 400 by 200 image gives half the width. ICON_WIDTH is then added to both box
     * dimensions.
     */
    public LogoElement createLogoElement(String path) {
        int[] size = BitmapUtils.getImageSize(path);
        int width = size[0];
        int height = size[1];

        int w = LogoStickerView.DEFAULT_LOGO_WIDTH;
        int h = (int)(w * (height * 1.0f / width) + 0.5f);
        int x = 0;
        int y = 0;

        LogoElement elem = new LogoElement();
        elem.type = "logo";
        elem.logoImagePath = path;
        elem.elementId = nextElementId();
        elem.hierarchyPriority = findTextPriority();

        Constraints constraints = new Constraints();
        constraints.x = x;
        constraints.y = y;
        constraints.w = w + LogoStickerView.ICON_WIDTH;
        constraints.h = h + LogoStickerView.ICON_WIDTH;

        elem.constraints = constraints;

        return elem;
    }

    /**
     * Places the new text above every existing element through nextHierarchyPriority.
     */
    public TextElement createTextElement() {
        TextElement elem = new TextElement();
        elem.elementId = nextElementId();
        elem.type = "text";
        elem.fontSize = 24;
        elem.palceHolder = "";
        elem.hasHint = true;
        elem.textColor = "000000";
        elem.fontName = "arial.ttf";
        elem.lineSpacing = 10;
        elem.textAlignment = "center";
        elem.hierarchyPriority = nextHierarchyPriority();

        return elem;
    }

    public int countMediaElements() {
        int count = 0;
        if (elements != null) {
            for (BaseElement element : elements) {
                if (element instanceof MediaElement) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Returns the smallest non-negative id not used in either list, so freed ids are reused. For
     * example, ids {0, 1, 3} give 2.
     */
    public int nextElementId() {
        Set<Integer> ids = new HashSet<>();

        if (elements != null) {
            for (BaseElement element : elements) {
                ids.add(element.elementId);
            }
        }
        if (secondaryElements != null) {
            for (BaseElement element : secondaryElements) {
                ids.add(element.elementId);
            }
        }

        int index = 0;

        while (ids.contains(index))
            ++index;

        return index;
    }

    /**
     * Starts from 0, so an empty list or all-negative priorities give 1.
     */
    public int nextHierarchyPriority() {
        int priority = 0;
        for (BaseElement element : elements) {
            if (element.hierarchyPriority > priority) {
                priority = element.hierarchyPriority;
            }
        }

        return priority + 1;
    }

    /**
     * Undoes addLogo: every text drops by one, and each logo above the removed one drops by one to
     * close the gap. The removed logo's own priority is not less than itself, so it is left
     * unchanged before removal.
     */
    public void removeLogo(LogoElement logoElement) {
        for (BaseElement element : elements) {
            if (element instanceof TextElement) {
                --element.hierarchyPriority;
            }
            if (element instanceof LogoElement) {
                if (logoElement.hierarchyPriority < (element).hierarchyPriority) {
                    int priorityResult = element.hierarchyPriority - 1;
                    element.hierarchyPriority = priorityResult;
                }
            }
        }
        elements.remove(logoElement);
    }

    public void removeText(TextElement textElement) {
        elements.remove(textElement);
    }

    /**
     * Replaces oldElement with newElement at the same position in elements
     */
    public void replaceElement(BaseElement oldElement, BaseElement newElement) {
        int index = elements.indexOf(oldElement);
        if (index >= 0) {
            elements.remove(oldElement);
            elements.add(index, newElement);
        }
    }

    /**
     * Ascending by hierarchyPriority. Collections.sort is stable, so elements with equal priority
     * keep their current relative order.
     */
    public void sortByPriority() {
        Collections.sort(elements, (lhs, rhs) -> {
            int sign = lhs.hierarchyPriority - rhs.hierarchyPriority;
            if (sign > 0) {
                return 1;
            } else if (sign < 0) {
                return -1;
            }
            else {
                return 0;
            }
        });
    }

}
