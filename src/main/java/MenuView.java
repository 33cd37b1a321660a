import javax.microedition.lcdui.Graphics;

// ============================================================================
//  MenuView — full-screen menu/message display
// ============================================================================
//  Display modes:
//
//    MODE 1 — Selectable list: one centred line per item, with a highlighted
//             selection that can be moved up/down.
//
//    MODE 2 — Scrolling text body: drawn in the small font with a scroll bar
//             on the left edge; up/down scrolls the text.
//
//    MODE 3 — Progress bar: a frame filled in proportion to `progress`.
//
//    MODE 4 — Prompt screen: backdrop plus a blinking prompt once the action
//             widget is ready; any key then switches the game to state 21.
//
//    MODE 5 — Scrolling text, handled like mode 2.
//
//  Alignment flags (styleFlags) used by the layout code:
//    0x02 / 0x08   anchor X / Y at the far edge
//    0x10 / 0x20   centre X / Y on the origin
//    0x40 / 0x80   size X / Y to the content
//    0x100 / 0x200 stretch X / Y to the screen
// ============================================================================
public final class MenuView
{
    // =========================================================================
    //  Display mode — selects which paint path is active
    //  0 = inactive  1 = list  2 = scrolling text  3 = progress bar  4 = prompt  5 = scrolling text
    // =========================================================================
    static int                    mode;

    // =========================================================================
    //  Selection state
    // =========================================================================
    public static int             selectedIndex;    // index of the highlighted menu item
    public static int             pendingIndex = 0; // deferred selection index applied on next layout

    // =========================================================================
    //  View parameters
    // =========================================================================
    private static int            left;             // rendering origin X  (pixels)
    private static int            top;              // rendering origin Y  (pixels)
    private static int            width;            // view width  (pixels)
    private static int            height;           // view height (pixels)

    public static int     progress;         // progress bar completion percentage (0–100)
    private static char[]         title;            // heading line drawn above the view
    private static char[]         subtitle;         // second heading line drawn above the view
    private static char[][]       lineData;         // wrapped text: {buffer, line starts, line lengths, line widths}
    private static int            visibleLines;     // number of lines visible at once in this view
    private static int            scrollRange;      // scrollable range = lines − visibleLines + 1
    private static int            scrollOffset;     // index of the first visible line

    // =========================================================================
    //  Layout and state
    // =========================================================================
    private static int            styleFlags;       // alignment flags for the layout code
    private static String[]       items;            // menu text items (MODE 1) or single text (MODE 2)
    public static boolean active;           // true while MenuView owns the screen

    private static int            pressCount = 0;   // counts update ticks in list and prompt mode

    private static int[]  layoutResult = new int[2]; // {position, size} from the last axis calculation

    public static boolean dirty = true;     // when false, paint only throttles and draws nothing

    // =========================================================================
    //  Widgets
    // =========================================================================
    public static MenuWidget mainWidget,         // panel drawn in state 33
                             bodyWidget;         // panel drawn over scrolling text
    private static MenuWidget actionWidget,      // prompt widget (MODE 4)
                              cursorWidget,      // selection cursor
                              listWidget,        // list panel
                              overlayWidget;     // panel drawn once the list panel is ready
    private static int            cursorWidth;    // pixel width of the selection highlight

    // =========================================================================
    //  MenuView lifecycle — entry points for each display mode
    // =========================================================================

    /**
     * Switch to the given display mode and reset all layout fields to defaults.
     * Called at the start of every mode-specific initialiser.
     *
     * @param newMode  0=inactive, 1=list, 2=text, 3=progress, 4=prompt, 5=text
     */
    public static void setMode(int newMode)
    {
        mode   = newMode;
        active = false;
        left   = 0; top   = 0;
        width  = Screen.screenWidth;
        height = Screen.screenHeight;
        styleFlags = 0;
        items  = null;
        lineData   = null;
        setTitles(null, null);
    }

    /**
     * Show a selectable menu (MODE 1).
     *
     * @param list    menu item strings; one line per item
     * @param title   first heading line
     * @param hint    second heading line
     */
    public static void showMenu(String[] list, String title, String hint)
    {
        setMode(1);
        items = list;
        selectedIndex = 0;
        setTitles(title, hint);
        buildText();
    }

    /**
     * Set up both heading lines from input strings.
     * Pass null for either parameter to leave it empty.
     */
    private static void setTitles(String titleA, String titleB)
    {
        title    = null;
        subtitle = null;
        if (titleA != null) title    = titleA.toCharArray();
        if (titleB != null) subtitle = titleB.toCharArray();
    }

    /**
     * Show a scrolling text body (MODE 2). The title arguments are not used; a header that
     * upperCase set before stays.
     *
     * @param text   the full text content to display
     */
    public static void showMessage(String text, String title, String hint)
    {
        char[] header = MenuView.title;
        setMode(2);
        items    = new String[] { text };
        MenuView.title = header;
        buildText();
    }

    /**
     * Show a progress bar (MODE 3).
     * The bar fills as MenuView.progress increases between calls.
     *
     * @param title  heading line
     */
    public static void showProgress(String title, String hint)
    {
        setMode(3);
        setTitles(title, null);
        buildText();
    }

    /**
     * Show the prompt screen (MODE 4). The arguments are not used.
     */
    public static void showPrompt(TextImage textMsg, int text)
    {
        setMode(4);
        buildText();
    }

    // =========================================================================
    //  Internal: build the text to wrap from the item list
    // =========================================================================

    /**
     * Convert the current {@code items} array to a single string and call
     * layoutText() to compute line positions.
     */
    private static void buildText()
    {
        String combined = null;

        switch (mode)
        {
            case 1:
                // Concatenate all menu items with newline delimiters.
                // Each item starts with ASCII VT (0x0B), which centres the line.
                if (items == null) break;
                StringBuffer combined_buffer = new StringBuffer(500);
                for (int menuItem=0; menuItem < items.length; menuItem++)
                {
                    combined_buffer.append('\u000b').append(items[menuItem]).append('\n');
                }
                combined = combined_buffer.toString();
                break;

            case 2:
                // Single pre-formatted text string.
                combined = items[0];
                break;

            case 3:
                // Progress bar: no text, only size the view.
                layoutInner(width, height);
                break;

            case 5:
                combined = null;
                break;
            default:
                break;
        }

        if (combined != null) layoutText(combined);
        active = true;
    }

    /**
     * Wrap the prepared string, determine visible line count and scroll
     * range, and size the view to the wrapped text.
     */
    private static void layoutText(String combined)
    {
        if (combined == null) return;

        // Wrap to the view width minus 4 px padding on each side.
        lineData = Fonts.small.wrap(combined,
                                           width - 4 - 4);

        int totalLines = lineData[1].length;

        // Cap the number of lines depending on the upcoming game state.
        if (GameState.nextState == 27)
        {
            if (totalLines > 2) totalLines = 2;
        }
        else if (GameState.nextState == 32)
        {
            if (totalLines > 5) totalLines = 5;
        }
        else if (GameState.nextState != 28  && GameState.nextState != 29  && GameState.nextState != 35 &&
                 GameState.nextState != 37  && GameState.nextState != 38  && GameState.nextState != 39 &&
                 GameState.nextState != 34 && totalLines > 3)
        {
            totalLines = 3;
        }

        // Subtract heading line(s) from the pixel height available for body text.
        int h_avail = height - 4
                    - (title    != null ? Fonts.body.getHeight() + 2 : 0)
                    - (subtitle != null ? Fonts.body.getHeight() + 2 : 0);

        // Clamp: cannot show more lines than fit on screen.
        visibleLines = Math.min(totalLines, h_avail / Fonts.small.getHeight());

        scrollRange = totalLines - visibleLines + 1;

        // Reset the scroll position, except in state 27 when the selection is
        // on item 1 or the next state is 27 or 0.
        if (GameState.currentState == 27 && selectedIndex != 1)
        {
            if (GameState.nextState != 27 && GameState.nextState != 0)
            {
                scrollOffset = 0;
            }
        }
        else
        {
            scrollOffset = 0;
        }

        // ----------------------------------------------------------------
        //  Compute background width from line widths
        // ----------------------------------------------------------------

        int totalWidth = 0;

        if ((styleFlags & 64) != 0)
        {
            // Size to content: take the widest line.
            char[] widths = lineData[3];
            for (int i = 0; i < widths.length; i++)
            {
                totalWidth = Math.max(widths[i], totalWidth);
            }
        }
        else
        {
            totalWidth = width;
        }

        // Set the background rectangle dimensions.
        int totalHeight = visibleLines * Fonts.small.getHeight() + 4;
        layoutInner(totalWidth + 4 + 4, totalHeight);
    }

    // =========================================================================
    //  Selection accessors
    // =========================================================================

    /** Returns the text of the currently highlighted menu item, or null if not in mode 1. */
    public static String getSelectedItem()
    {
        return (mode == 1) ? items[selectedIndex] : null;
    }

    /** Returns the raw index of the currently highlighted menu item. */
    public static int getSelectedIndex()
    {
        return selectedIndex;
    }

    // =========================================================================
    //  Selection navigation
    // =========================================================================

    /**
     * Move the highlighted menu item to newIndex (with wrap-around), and adjust
     * the scroll position so the new selection remains visible.
     * Only has an effect on the selection in mode 1.
     *
     * @param newIndex  target item index (may be out of [0, items.length), wraps)
     */
    public static void moveSelection(int newIndex)
    {

        if (GameState.currentState == 32)
        {
            TouchState.cursor.configure(5, 0, false);
        }

        if (mode == 1)
        {
            if (GameState.currentState == 27)
            {
                // State 27: the view keeps the line above the selection visible.
                selectedIndex = (newIndex + items.length) % items.length;
                if (selectedIndex  < scrollOffset)
                {
                    scrollOffset = Math.max(0, selectedIndex - 1);
                    return;
                }

                if (selectedIndex >= scrollOffset + visibleLines)
                {
                    scrollOffset = selectedIndex - visibleLines + 1;
                    return;
                }
            }
            else
            {
                // Wrap selection index around list bounds.
                selectedIndex = (newIndex + items.length) % items.length;
                if (selectedIndex < scrollOffset)
                {
                    scrollOffset = selectedIndex;
                    return;
                }

                if (selectedIndex >= scrollOffset + visibleLines)
                {
                    scrollOffset = selectedIndex - visibleLines + 1;
                }
            }
        }
    }

    /** Set the items array directly and rebuild the text layout; a hidden menu stays hidden. */
    public static void setItems(String[] newItems)
    {
        boolean shown = active;
        items = newItems;
        buildText();
        active = shown;
    }

    // =========================================================================
    //  update — advances widgets and handles up/down input
    // =========================================================================

    public static void update(int ticks)
    {
        if (!active) return;

        boolean keyPressed = InputState.pressed != 0;
        boolean upPressed;
        boolean downPressed;
        if (mode != 2)
        {
            upPressed   = InputState.isPressed(256);
            downPressed = InputState.isPressed(128);
        }
        else
        {
            upPressed   = InputState.isHeld(256);
            downPressed = InputState.isHeld(128);
        }

        switch (mode)
        {
            case 1:
                if (GameState.currentState == 33)
                {
                    cursorWidget.update(ticks);
                }
                else if (cursorWidget != null && listWidget.isFinished())
                {
                    cursorWidget.update(ticks);
                }
                if (overlayWidget != null)
                {
                    overlayWidget.update(ticks);
                }
                if (GameState.currentState != 32 && (GameState.currentState != 33 || !GameState.gamePaused))
                {
                    if (GameState.currentState == 33 && !GameState.gamePaused)
                    {
                        listWidget.update(ticks);
                        if (upPressed)
                        {
                            moveSelection(selectedIndex - 1);
                            cursorWidget.configure(23, 0, false);
                            return;
                        }
                        if (downPressed)
                        {
                            moveSelection(selectedIndex + 1);
                            cursorWidget.configure(23, 0, false);
                            return;
                        }
                        if (keyPressed)
                        {
                            return;
                        }
                        break;
                    }
                    // State 27 moves the selection by two items per key press.
                    if (upPressed)
                    {
                        if (GameState.currentState == 27)
                        {
                            moveSelection(selectedIndex - 1);
                        }
                        moveSelection(selectedIndex - 1);
                        cursorWidget.configure(23, 0, false);
                    }
                    else if (downPressed)
                    {
                        if (GameState.currentState == 27)
                        {
                            moveSelection(selectedIndex + 1);
                        }
                        moveSelection(selectedIndex + 1);
                        cursorWidget.configure(23, 0, false);
                    }
                    if (listWidget != null)
                    {
                        listWidget.update(ticks);
                    }
                    pressCount++;
                    return;
                }
                if (listWidget != null)
                {
                    listWidget.update(ticks);
                }
                if (TouchState.touchpad.isFinished())
                {
                    TouchState.cursor.update(ticks);
                    if (upPressed)
                    {
                        moveSelection(selectedIndex - 1);
                        cursorWidget.configure(5, 0, false);
                        return;
                    }
                    if (downPressed)
                    {
                        moveSelection(selectedIndex + 1);
                        cursorWidget.configure(5, 0, false);
                        return;
                    }
                    break;
                }
                TouchState.touchpad.update(ticks);
                return;

            case 2:
            case 5:
                if (upPressed)
                {
                    scrollOffset = Math.max(0, scrollOffset - 1);
                    return;
                }
                if (downPressed)
                {
                    scrollOffset = Math.min(scrollOffset + 1, scrollRange - 1);
                    return;
                }
                break;

            case 4:
                actionWidget.update(ticks);
                if (actionWidget.isFinished() && keyPressed)
                {
                    GameState.nextState = 21;
                    GameState.changeState(21);
                    pressCount = 0;
                    break;
                }
                pressCount++;
                GameState.nextState = 4;
                return;

            default:
                break;
        }
    }

    // =========================================================================
    //  paint — main entry point called every frame
    // =========================================================================

    /**
     * Paint the menu for the current frame based on mode and GameState.state.
     *
     * If MenuView.dirty is false the method pauses for 85 ms and returns
     * without drawing.
     *
     * The heading lines are stacked above the view's top edge, one text
     * height per line.
     */
    public static void paint(Graphics offsetPort)
    {
        if (!active) return;

        if (!dirty)
        {
            Timer.pause(85L);
            return;
        }

        // Stack the two heading lines above the view's origin.
        int draw_y = top;
        int sub_y = top;
        int lineHeight = Fonts.body.getHeight() + 2;
        if (subtitle  != null) { sub_y -= lineHeight; }
        if (title != null) { draw_y = sub_y - lineHeight; }

        switch (mode)
        {
            case 1:
                if (GameState.currentState != 32 && GameState.currentState != 33)
                {
                    paintWidgets(offsetPort, left, top, width, height);
                    paintItems(offsetPort, left, top, width, height);
                }
                else
                {
                    if (GameState.currentState == 32)
                    {   // Touchpad not ready yet: paint it only.
                        if (!TouchState.touchpad.isFinished())
                        {
                            TouchState.touchpad.setPosition(0, 0);
                            TouchState.touchpad.paint(offsetPort);
                            return;
                        }

                        paintWidgets(offsetPort, left, top, width, height);
                        paintItems(offsetPort, left, top, width, height);
                        paintTitles(offsetPort, draw_y, sub_y);
                    }
                    else
                    {
                        if (GameState.gamePaused)
                        {
                            paintWidgets(offsetPort, left, top, width, height);
                            paintItems(offsetPort, left, top, width, height);
                            paintTitles(offsetPort, draw_y, sub_y);
                            return;
                        }
                        if (!listWidget.isFinished())
                        {   // List panel not ready yet: show the widgets only.
                            paintWidgets(offsetPort, left, top, width, height);
                            return;
                        }

                        paintWidgets(offsetPort, left, top, width, height);
                        paintItems(offsetPort, left, top, width, height);
                        paintTitles(offsetPort, draw_y, sub_y);
                    }
                }
                break;

            case 2:
            case 5:
                // Scrolling text mode.
                if (!GameState.gamePaused)
                {
                    paintBackdrop(offsetPort);
                }
                else
                {
                    TitleImage.image.paint(offsetPort);
                }
                bodyWidget.paint(offsetPort);
                paintItems(offsetPort, left, top, width, height);
                paintTitles(offsetPort, draw_y, sub_y);
                break;

            case 3:
                // Draw the progress bar border rectangle.
                offsetPort.setColor(0xF2B700);
                offsetPort.drawRect(left, top, width - 1, height - 1);

                // Draw the filled portion proportional to MenuView.progress percentage.
                offsetPort.fillRect(left + 2, top + 2,
                                 ((width - 4) * progress) / 100,
                                 height - 4);

                // Force repaint on the next frame.
                dirty = true;
                break;

            case 4:
                paintBackdrop(offsetPort);

                if (Screen.showHint)
                    Fonts.titleFont.draw(offsetPort, Strings.get(570360317),
                                  Screen.screenWidth>>1, Screen.screenHeight>>1, 0,0,Screen.screenWidth,Screen.screenHeight,
                                  Graphics.TOP | Graphics.HCENTER);

                // Blink the prompt: visible for 5 frames, hidden for 5.
                if (actionWidget.isFinished() && GameState.frameCount / 5 % 2 == 0)
                    Fonts.small.draw(offsetPort, Strings.get(570360276),
                                 Screen.screenWidth/2,
                                 Screen.screenHeight-(Fonts.small.getHeight()<<1),
                                 0,0,Screen.screenWidth,Screen.screenHeight,
                                 Graphics.TOP | Graphics.HCENTER);
                break;

            default:
                break;
        }
    }

    /** Paint the heading and sub-heading lines above the view area. */
    private static void paintTitles(Graphics offsetPort, int draw_y, int sub_y)
    {
        if (title  != null) Fonts.body.draw(offsetPort, title,  Screen.screenWidth/2, draw_y, Graphics.TOP | Graphics.HCENTER);
        if (subtitle != null) Fonts.body.draw(offsetPort, subtitle, Screen.screenWidth/2, sub_y,  Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Paint the backdrop and the widget panels for the current state.
     */
    private static void paintWidgets(Graphics offsetPort, int left, int top, int width, int height)
    {

        if (GameState.currentState == 32 || GameState.currentState == 100)
        {
            TouchState.touchpad.setPosition(0, 0);
            TouchState.touchpad.paint(offsetPort);
        }
        else if (GameState.currentState == 33)
        {
            if (!GameState.gamePaused)
                paintBackdrop(offsetPort);
            mainWidget.paint(offsetPort);
        }
        else
        {
            paintBackdrop(offsetPort);
            if (!listWidget.isFinished())
            {   listWidget.setPosition(0, 0);
                listWidget.paint(offsetPort);
            }
            else
            {   if (GameState.currentState == 33)
                {
                    listWidget.paint(offsetPort);
                }
                else
                {
                    overlayWidget.paint(offsetPort);
                }
            }
            offsetPort.setColor(0xF2B700);
        }
    }

    /**
     * Fill the screen with the background colour and draw the title image,
     * unless a plain background is requested.
     */
    private static void paintBackdrop(Graphics offsetPort)
    {
        if (!GameState.ready)
        {
            offsetPort.setColor(0x6CAAB7);
            offsetPort.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            GameState.logo.draw(offsetPort, Screen.screenWidth>>1, 5,
                           Graphics.HCENTER | Graphics.TOP, 0);
        }
    }

    /**
     * Paint the visible text lines, the selection highlight and cursor,
     * and the scroll bar in scrolling text mode.
     */
    private static void paintItems(Graphics offsetPort, int left, int top, int width, int height)
    {

        if (GameState.currentState == 100)
            return;
        if (listWidget != null && !listWidget.isFinished()
         && ((GameState.currentState == 22)
         || (GameState.currentState == 33 && !GameState.gamePaused)))
            return;

        // Nothing to draw before text has been laid out.
        if (lineData == null) return;

        int lineY = top;
        int cursorY = 0;


        // ----------------------------------------------------------------
        //  Paint each visible line
        // ----------------------------------------------------------------
        for (int lineNo = scrollOffset; lineNo < scrollOffset + visibleLines; lineNo++)
        {
            int justify  = Graphics.TOP | Graphics.LEFT;
            int markerLength  = 0;
            int x        = left;

            //   buffer  = text content of all lines
            //   starts  = start offset of each line in the buffer
            //   lengths = length of each line
            char[] buffer  = lineData[0];
            char[] starts  = lineData[1];
            char[] lengths = lineData[2];

            // A leading VT centres the line, a leading FF right-aligns it;
            // the marker character itself is skipped.
            switch (buffer[starts[lineNo]])
            {
                case '\u000b':
                    justify  = Graphics.TOP | Graphics.HCENTER;
                    x        = left + width/2 - 2*(width % 2);
                    markerLength  = 1;
                    break;

                case '\u000c':
                    justify  = Graphics.TOP | Graphics.RIGHT;
                    x       += MenuView.width - 4 - 4;
                    markerLength  = 1;
                    break;

                default:
                    break;
            }

            // Highlighted line: draw a white filled rectangle behind the text.
            // In state 27 the highlight covers the selected line and the one below it.
            if (GameState.currentState == 22
             || GameState.currentState == 32
             || GameState.currentState == 27
             || GameState.currentState == 33)
            {
                offsetPort.setColor(0x00ffffff);
                if (GameState.currentState == 27)
                {
                    if (selectedIndex == lineNo ||
                        selectedIndex == lineNo-1)
                    {
                        offsetPort.fillRect(x-cursorWidth/2,
                                         lineY,
                                         cursorWidth,
                                         Fonts.body.getHeight());
                    }
                }
                else if (selectedIndex == lineNo)
                {
                    offsetPort.fillRect(x-(cursorWidth-cursorWidth%2)/2,
                                     lineY,
                                     cursorWidth-1-cursorWidth%2,
                                     Fonts.body.getHeight());
                }
                // Record where the cursor widget goes.
                if (selectedIndex == lineNo)
                {
                    cursorY = lineY+Fonts.body.getHeight();
                }
            }

            if (mode != 2)
            {
                Fonts.body.draw(offsetPort,
                             buffer,
                             starts[lineNo]+markerLength,
                             lengths[lineNo]-markerLength,
                             x,
                             lineY,
                             0, 0,
                             Screen.screenWidth,
                             Screen.screenHeight,
                             justify);
                lineY += Fonts.body.getHeight()+2;
            }
            else
            {
                // Small font for scrolling text.
                Fonts.small.draw(offsetPort,
                             buffer, starts[lineNo]+markerLength, lengths[lineNo]-markerLength,
                             x, lineY,
                             0, 0,
                             Screen.screenWidth,
                             Screen.screenHeight,
                             justify);
                lineY += Fonts.small.getHeight();
            }
        }

        // ----------------------------------------------------------------
        //  Paint the selection cursor widget below the highlighted line
        // ----------------------------------------------------------------
        if (mode == 1
            && cursorWidget != null)
        {
            cursorWidget.setPosition(Screen.screenWidth / 2, cursorY);
            cursorWidget.paint(offsetPort);
        }


        // ----------------------------------------------------------------
        //  Scrolling text: draw the scroll bar track and thumb.
        // ----------------------------------------------------------------
        if (mode == 2)
        {
            // Thumb step per scrolled line, in 10-bit fixed point.
            int incr = (42 << 10) /
                        (scrollRange-1 > 0 ? (scrollRange-1) : 1);

            if (scrollRange-1 > 0)
            {   // track
                offsetPort.setColor(0xB9F0E6);
                offsetPort.fillRect(12, 25, 5, 104);

                // thumb
                offsetPort.setColor(0x44D8BD);
                offsetPort.fillRect(13, 26+(incr*scrollOffset >> 10), 3, 60);
            }
        }
    }

    // =========================================================================
    //  Layout
    // =========================================================================

    /**
     * Set the view bounds and align each axis according to the alignment flags,
     * then rebuild the text and apply any pending selection.
     *
     * @param x          left edge
     * @param y          top edge
     * @param w          view width
     * @param h          view height
     * @param alignment  alignment flags (see class header)
     */
    public static void setBounds(int x, int y, int w, int h, int alignment)
    {
        left       = x;
        top        = y;
        width      = w;
        height     = h;
        styleFlags = alignment;
        computeAxis(left, width, Screen.screenWidth, (styleFlags & 16)  != 0, (styleFlags & 2) != 0, (styleFlags & 256) != 0, (styleFlags & 64) != 0);
        left  = layoutResult[0];
        width = layoutResult[1];
        computeAxis(top, height, Screen.screenHeight,(styleFlags & 32)  != 0, (styleFlags & 8) != 0,   (styleFlags & 512) != 0, (styleFlags & 128) != 0);
        top  = layoutResult[0];
        height     = layoutResult[1];
        buildText();
        if (pendingIndex != 0) {
            selectedIndex = pendingIndex;
            moveSelection(selectedIndex);
            pendingIndex = 0;
        }
    }

    /**
     * Clears the deferred selection index applied on next layout.
     */
    public static void clearPendingIndex() {
    	pendingIndex = 0;
    }

    /**
     * Fit the view to a content size on the axes flagged "size to content".
     *
     * @param contentWidth    content width  (pixels)
     * @param contentHeight   content height (pixels)
     */
    private static void layoutInner(int contentWidth, int contentHeight)
    {
        computeAxisSize(left, width,  contentWidth,
                    (styleFlags & 16) != 0, (styleFlags & 2) != 0, (styleFlags & 64) != 0);
        left  = layoutResult[0];
        width = layoutResult[1];

        computeAxisSize(top, height, contentHeight,
                    (styleFlags & 32) != 0, (styleFlags & 8) != 0, (styleFlags & 128) != 0);
        top  = layoutResult[0];
        height = layoutResult[1];

        // Clear alignment flags after use (single-shot).
        styleFlags = 0;
    }

    /**
     * Align one axis.
     *
     * If stretch or sizeToContent is set, the size is replaced by the parent
     * extent (centre), the origin (far edge) or the rest of the parent from
     * the origin. The origin is then moved back by half the size (centre)
     * or the whole size (far edge).
     *
     * @param pos        initial origin (left or top)
     * @param size       current size
     * @param parentDim  full screen extent on this axis
     * @param center     centre on the origin
     * @param end        anchor at the far edge
     * @param stretch        stretch flag
     * @param sizeToContent  size-to-content flag
     */
    private static void computeAxis(int pos, int size, int parentDim,
                               boolean center, boolean end,
                               boolean stretch, boolean sizeToContent)
    {
        if (stretch || sizeToContent)
        {   // take the full parent on this axis.
            size = center ? parentDim
                             : end
                               ? pos
                               : parentDim - pos;
        }

        if (center)        pos -= size / 2;
        else if (end)  pos -= size;

        layoutResult[0] = pos;
        layoutResult[1] = size;
    }

    /**
     * Replace the size of one axis by the content size if sizeToContent is set,
     * centring it in (center) or aligning it to the end of (end) the old size.
     *
     * @param pos          initial origin
     * @param size         current size
     * @param contentSize  content dimension
     * @param center       centre flag
     * @param end          far-edge flag
     * @param sizeToContent  size-to-content flag
     */
    private static void computeAxisSize(int pos, int size, int contentSize,
                                   boolean center, boolean end, boolean sizeToContent)
    {
        if (sizeToContent)
        {
            if (center)
            {
                pos += (size - contentSize) / 2;
            }
            else if (end)
            {
                pos = size - contentSize;
            }
            size = contentSize;
        }

        layoutResult[0] = pos;
        layoutResult[1] = size;
    }

    // =========================================================================
    //  Widget initialisers
    // =========================================================================

    /**
     * Load the title image for the current menu style and create the action,
     * list, overlay and cursor widgets.
     */
    public static void initWidgets()
    {
        mainWidget = bodyWidget = new MenuWidget();
        mainWidget.load(5, 0);

        // Load the title image for this menu style.
        switch (GameState.selectedLanguage)
        {
            case 0:
            case 5:
                GameState.logo = new TextImage(Images.load(570884571));
                break;
            case 1:
                GameState.logo = new TextImage(Images.load(570884572));
                break;
            case 2:
                GameState.logo = new TextImage(Images.load(570884592));
                break;
            case 3:
                GameState.logo = new TextImage(Images.load(570884582));
                break;
            case 4:
                GameState.logo = new TextImage(Images.load(570884569));
                break;
            default:
                break;
        }

        actionWidget = new MenuWidget();
        switch (GameState.selectedLanguage)
        {
            case 0:
            case 5:
                 actionWidget.load(0, 0);
                 break;
            case 1:
                 actionWidget.load(2, 0);
                 break;
            case 2:
                 actionWidget.load(4, 0);
                 break;
            case 3:
                 actionWidget.load(3, 0);
                 break;
            case 4:
                 actionWidget.load(1, 0);
                 break;
            default:
                 break;
        }
        actionWidget.configure(0, 0, false);

        listWidget = new MenuWidget();
        listWidget.load(5, 0);
        listWidget.configure(1, 0, false);
        listWidget.layout();

        // Highlight width = widget bounds width minus 12 px.
        cursorWidth = MenuWidget.bounds[2]
                        - MenuWidget.bounds[0] - 12;

        overlayWidget = new MenuWidget();
        overlayWidget.load(5, 0);
        overlayWidget.configure(2, 0, true);

        cursorWidget = new MenuWidget();
        cursorWidget.load(5, 0);
        cursorWidget.configure(23, 0, false);
    }

    /**
     * Create the list and cursor widgets; the list widget's configuration
     * depends on touch mode.
     */
    public static void initButtons()
    {
        listWidget = new MenuWidget();
        listWidget.load(10, 0);

        if (InputState.touchMode)
        {
            listWidget.configure(9, 0, false);
        }
        else
        {
            listWidget.configure(4, 0, false);
        }

        cursorWidget = new MenuWidget();
        cursorWidget.load(10, 0);
        cursorWidget.configure(5, 0, false);
    }
    
    public static void upperCase(String textMsg, int index, int length) {
    	setTitles(textMsg.toUpperCase(), null);
    }
}
