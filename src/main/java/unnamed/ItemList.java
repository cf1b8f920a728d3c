package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// list of lines for a menu or detail screen
public final class ItemList implements Runnable {


	/**
	 * Gets selectCommand with a null displayable when a select key is pressed while an item has
	 * focus.
	 */
	public CommandListener commandListener;
	/**
	 * Repainted on each animation tick while the focused text scrolls. When null, the tick never
	 * advances.
	 */
	public MainCanvas repaintTarget;
	/**
	 * Index of the last item that got drawn the last time {@link
	 * #paint paint()} was called.
	 */
	private int lastVisible;
	/** Index of the item that has focus, or -1. */
	private int focusIndex = -1;
	/** Item that has focus, or null. */
	public Object focusedItem;
	/** List of items. */
	private final Vector items = new Vector();
	/** Top-left x-coordinate of the list. */
	private final int x;
	/** Top-left y-coordinate of the list. */
	private final int y;
	/** Width of the list. */
	private final int width;
	/** Height of the list. */
	private final int height;
	/** Index of the item that is displayed at the top of the list. */
	private int scrollTop;
	/** Animation thread should keep running. */
	private boolean running = false;
	/** The one animation thread; an older one leaves its loop at its next turn. */
	private Thread animThread;
	/** Focused item has text that needs to scroll. */
	private boolean focusedTextScrolls = false;
	/** Tick counter used to animate scrolling text. */
	private int animTick = -15;
	/** Special command to indicate that selection button was pressed. */
	public static final Command selectCommand =
			new Command("", Command.SCREEN, 1 );

	public ItemList(final int x, final int y, final int width,
			final int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws items from scrollTop down until the next one would not fit in full. lastVisible ends
	 * at the last drawn index, and canScrollDown and focusNext depend on it. The caller's clip is
	 * restored on exit.
	 */
	public final void paint(final Graphics g) {
		
		// clip
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		
		boolean topBorderDrawn = true;
		int renderY = y + 2;
		
		for (int i = scrollTop, len = items.size(); i < len; ++i) {
			final Object item = items.elementAt(i);
			// Spacing is never tested against the bottom edge. It still counts as drawn and gets
			// the extra pixel at the end of the loop.
			if (item instanceof Integer) {
				renderY += ((Integer) item).intValue();
			}
			
			if (item instanceof TextLine) {
				// text
				final TextLine textLine = (TextLine) item;
				if (renderY + textLine.height > y + height) {
					break;
				}
				g.setColor(0x0);
				g.setFont(textLine.font);
				// Centred text is anchored at half the list width, measured from x. Any other
				// anchor sits 3 px in.
				final int sx = (textLine.anchor & Graphics.HCENTER) == Graphics.HCENTER
						? width / 2
						: 3;
				g.drawString(textLine.text, x + sx, renderY, textLine.anchor);
				renderY += textLine.height;
			} else if (item instanceof MenuRow) {
				// menu row
				final MenuRow menuRow = (MenuRow) item;
				if (renderY + menuRow.getHeight() > y + height) {
					break;
				}
				// Negative ticks are a pause after the focus moves. From -15 at 60 ms per tick,
				// the text holds still for about 900 ms.
				final boolean scrolls = menuRow.paint(g, x, renderY, animTick<0?0:animTick, i == focusIndex,
						topBorderDrawn);
				if (i == focusIndex) {
					focusedTextScrolls = scrolls;
				}
				// Only the first row drawn gets the top border.
				topBorderDrawn = false;
				renderY += menuRow.getHeight();
			} else if (item instanceof TextField) {
				// text field
				final TextField textField = (TextField) item;
				if (renderY + textField.getHeight() > y + height) {
					break;
				}
				textField.draw(g, x + 10, renderY, i == focusIndex);
				renderY += textField.getHeight();
			} else if (item instanceof Image) {
				// image
				final Image image = (Image) item;
				if (renderY + image.getHeight() > y + height) {
					break;
				}
				// Images are centred on x=120, not on this list's own x or width.
				g.drawImage(image, 120, renderY, Graphics.TOP
						| Graphics.HCENTER);
				renderY += image.getHeight() + 5;
			} else if (item instanceof PostcodeRow) {
				// postcode
				final PostcodeRow postcodeRow = (PostcodeRow) item;
				if (renderY + postcodeRow.totalHeight > y + height) {
					break;
				}
				postcodeRow.paint(g, renderY, i == focusIndex);
				renderY += postcodeRow.totalHeight;
			} else if (item instanceof MessageItem) {
				// messages list
				final MessageItem messageItem = (MessageItem) item;
				if (renderY + messageItem.totalHeight > y + height) {
					break;
				}
				messageItem.drawItem(g, renderY, i == focusIndex);
				renderY += messageItem.totalHeight;
			} else if (item instanceof EmailForm) {
				// email
				final EmailForm emailForm = (EmailForm) item;
				if (renderY + emailForm.height > y + height) {
					break;
				}
				emailForm.draw(g, renderY, i == focusIndex);
				renderY += emailForm.height;
			} else if (item instanceof ListItem) {
				// abstract menu item
				final ListItem listItem = (ListItem) item;
				if (renderY + listItem.getHeight() > y + height) {
					break;
				}
				final boolean scrolls = listItem.draw(g, x, renderY, width,
						animTick<0?0:animTick, i == focusIndex, topBorderDrawn);
				if (i == focusIndex) {
					focusedTextScrolls = scrolls;
				}
				topBorderDrawn = false;
				// Net advance is the full height once the ++renderY below is added, so each row's
				// last line is shared with the next item.
				renderY += listItem.getHeight()-1;
			}
			lastVisible = i;
			// One pixel of gap follows every drawn item, spacing included.
			++renderY;
		}
		// restore original clip
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final void addSpacing(final int height) {
		// The Integer's value is the gap in pixels that paint() adds.
		items.addElement(new Integer(height));
		// spacing never takes focus
	}

	public final void addText(final String text) {
		addText(text, 0, Graphics.LEFT | Graphics.TOP);
	}

	public final void addText(final String text, final int fontType) {
		addText(text, fontType, Graphics.LEFT | Graphics.TOP);
	}

	public final void addText(final String text, final int fontType,
			final int anchor) {
		// font type 1 selects the body font
		final Font font = fontType == 1
				? TextLine.bodyFont
				: TextLine.titleFont;
		// Wraps to width-3 to match the 3 px left inset. Null slots from wrapText are skipped.
		final char[][] newLines = TextUtil.wrapText(text.toCharArray(), width-3, font);
		for (int i = 0; i < newLines.length; ++i) {
			if (newLines[i] != null) {
				final TextLine newLine = new TextLine(
						new String(newLines[i]), font, anchor);
				items.addElement(newLine);
			}
		}
		// text lines never take focus
	}

	/**
	 * The first focusable item added takes focus. Later additions leave it where it is.
	 */
	public final void addItem(final TextField textField) {
		items.addElement(textField);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	public final void addItem(MenuRow menuRow) {
		items.addElement(menuRow);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	public final void addItem(final ListItem listItem) {
		items.addElement(listItem);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	/**
	 * Images never take focus.
	 */
	public final void addItem(final Image image) {
		items.addElement(image);
	}

	public final void addItem(final PostcodeRow postcodeRow) {
		items.addElement(postcodeRow);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	public final void addItem(final MessageItem messageItem) {
		items.addElement(messageItem);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	public final void addItem(final EmailForm emailForm) {
		items.addElement(emailForm);
		if (focusIndex < 0) {
			setFocus(items.size() - 1);
		}
	}

	private void scrollUp() {
		if (canScrollUp()) {
			scrollTop--;
		}
	}

	private void scrollDown() {
		if (canScrollDown()) {
			scrollTop++;
		}
	}

	public final boolean canScrollUp() {
		return scrollTop > 0;
	}

	public final boolean canScrollDown() {
		// Based on lastVisible from the latest paint, so it holds no answer before the first
		// paint.
		return lastVisible < items.size() - 1;
	}

	/**
	 * Tries to move the focus to the next focusable item.
	 * 
	 * @return <code>true</code> if the focus could be moved, otherwise <code>false</code> (no
	 *         more focusable items)
	 */
	private boolean focusNext() {
		if (focusIndex == -1) {
			return false;
		}
		// Only items drawn in the last paint are searched. Past lastVisible this fails, and the
		// caller scrolls by one item instead.
		for (int i = focusIndex + 1, len = lastVisible; i <= len; ++i) {
			final Object item = items.elementAt(i);
			if (item instanceof MenuRow || item instanceof TextField ||
					item instanceof PostcodeRow || item instanceof MessageItem
					|| item instanceof EmailForm || item instanceof ListItem) {
				setFocus(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries to move the focus to the previous focusable item.
	 * @return <code>true</code> if the focus could be moved, otherwise <code>false</code> (no
	 *         more focusable items)
	 */
	private boolean focusPrevious() {
		if (focusIndex == -1) {
			return false;
		}
		// Searches no higher than scrollTop. Above that, the caller scrolls up by one item
		// instead.
		for (int i = focusIndex - 1, len = scrollTop; i >= len; --i) {
			final Object item = items.elementAt(i);
			if (item instanceof MenuRow || item instanceof TextField ||
					item instanceof PostcodeRow || item instanceof MessageItem 
					|| item instanceof EmailForm  || item instanceof ListItem) {
				setFocus(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * -5 and -6 select, -1 and -2 move up and down. Any other code goes to the focused item, if it
	 * takes keys. Moving resets animTick, so the newly focused text pauses before it scrolls.
	 */
	public final void handleKey(final int keyCode) {
		switch (keyCode) {
			case -6:
			case -5:
				// select menu row
				if (commandListener != null && focusedItem != null) {
					commandListener.commandAction(selectCommand,
							null);
				}
				break;
			case -1:
				// move focus to the previous item or scroll up
				if (!focusPrevious()) {
					scrollUp();
				}
				animTick = -15;
				break;
			case -2:
				// move focus to the next item or scroll down
				if (!focusNext()) {
					scrollDown();
				}
				animTick = -15;
				break;
			default:
				// intercept key
				if (focusedItem != null) {
					if (focusedItem instanceof TextField) {
						((TextField) focusedItem).handleKey(keyCode);
					} else if (focusedItem instanceof MessageItem) {
						((MessageItem) focusedItem).handleKey(keyCode);
					} else if (focusedItem instanceof PostcodeRow) {
						((PostcodeRow) focusedItem).handleKey(keyCode);
					} else if (focusedItem instanceof EmailForm) {
						((EmailForm) focusedItem).handleKey(keyCode);
					}
				}
		}
	}

	private void setFocus(final int focusIndex) {
		this.focusIndex = focusIndex;
		// The index must be in range; elementAt throws otherwise.
		focusedItem = items.elementAt(focusIndex);
	}

	/**
	 * Animation loop that advances the tick used to scroll the focused item's text.
	 */
	public final void run() {
		// Also exits when start() has replaced animThread, so each start leaves only one loop
		// ticking.
		while (running && animThread == Thread.currentThread()) {
			try {
				Thread.sleep(60L);
				// The tick advances only while the focused row reports text that needs to scroll.
				if (repaintTarget != null && focusedTextScrolls) {
					++animTick;
					repaintTarget.repaint();
				}
			} catch (final InterruptedException e) {
			}
		}
	}

	public final void start() {
		// Set before the thread starts so the new loop does not exit on its first check.
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}

	public final void stop() {
		// The loop notices this after its current 60 ms sleep.
		running = false;
	}

}
