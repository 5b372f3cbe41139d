/*
 * Supplies the source-line marker icons: BP, FP, PC and the two composites BP_FP and BP_PC. The
 * constructor loads the images into static fields. The integer flags map to them both ways:
 * getIcon goes from flag to icon and getIconFlag from icon back to flag. Merging, stripping and
 * the has and is queries all go through getIconFlag, so they recognise only icons these fields
 * hold.
 */
import javax.swing.Icon;
import javax.swing.ImageIcon;

class EditorImages {
	/**
	 * Static, so they are shared by every instance and stay null until the first EditorImages is
	 * constructed; getIcon returns null before that.
	 */
	private static Icon iconBP;
	private static Icon iconFP;
	private static Icon iconPC;
	private static Icon iconBP_FP;
	private static Icon iconBP_PC;

	static final int ICON_BP = 0;
	static final int ICON_FP = 1;
	static final int ICON_PC = 2;
	static final int ICON_BP_FP = 3;
	static final int ICON_BP_PC = 4;

	EditorImages() {
		// Each image is loaded as a resource located beside this class; constructing another
		// instance reloads all five and replaces the shared icons.
		iconBP = new ImageIcon(getClass().getResource("bkpt-ptr16.gif"));
		iconFP = new ImageIcon(getClass().getResource("scope-ptr16.gif"));
		iconPC = new ImageIcon(getClass().getResource("location-ptr16.gif"));
		iconBP_FP = new ImageIcon(getClass().getResource("bkpt-up16.gif"));
		iconBP_PC = new ImageIcon(getClass().getResource("bkpt-arrow16.gif"));
	}

	public static Icon getIcon(int flag) {
		switch (flag) {
			case ICON_BP:		return iconBP;
			case ICON_FP:		return iconFP;
			case ICON_PC:		return iconPC;
			case ICON_BP_FP:	return iconBP_FP;
			case ICON_BP_PC:	return iconBP_PC;
			default:
				// An unknown flag is reported and falls through to the null return.
				jpgdbg.err.report(1, 3, "EditorImages::getIcon: unexpected flag " + flag, null);
		}

		return null;
	}

	// Given Icon object "icon", return the corresponding icon flag.
	private int getIconFlag(Icon icon) {
		// Compares with equals in a fixed order; a null icon gives -1 without a report, while an
		// unknown icon is reported and also gives -1.
		if (icon == null) {
			return -1;
		} else if (icon.equals(iconBP)) {
			return ICON_BP;
		} else if (icon.equals(iconPC)) {
			return ICON_PC;
		} else if (icon.equals(iconFP)) {
			return ICON_FP;
		} else if (icon.equals(iconBP_PC)) {
			return ICON_BP_PC;
		} else if (icon.equals(iconBP_FP)) {
			return ICON_BP_FP;
		}

		jpgdbg.err.report(1, 3, "EditorImages::getIconFlag: unexpected icon", null);
		return -1;
	}

	public Icon getIconWithoutBP(Icon icon) {
		if (icon == null) {
			return null;
		}

		Icon returnIcon = null;
		int flag = getIconFlag(icon);
		// Only composites have a breakpoint to strip: BP_PC becomes PC and BP_FP becomes FP, and
		// any other icon is reported and gives null.
		if (flag == ICON_BP_PC) {
			returnIcon = iconPC;
		} else if (flag == ICON_BP_FP) {
			returnIcon = iconFP;
		} else {
			jpgdbg.err.report(1, 3, "EditorImages::getIconWithoutBP: unexpected flag " + flag, null);
		}

		return returnIcon;
	}

	/**
	 * Only a breakpoint combined with PC or FP merges, in either order. Any other pair, such as a
	 * breakpoint set again on a line that shows one, keeps the line's icon.
	 */
	public Icon getMergedIcon(Icon icon, int flag) {
		// A null or unknown icon has flag -1, so it is returned unchanged.
		Icon mergedIcon = icon;
		int iconFlag = getIconFlag(icon);

		if ((iconFlag == ICON_BP && flag == ICON_PC)
			|| (iconFlag == ICON_PC && flag == ICON_BP )) {

			mergedIcon = iconBP_PC;
		} else if ((iconFlag == ICON_BP && flag == ICON_FP)
			|| (iconFlag == ICON_FP && flag == ICON_BP)) {

			mergedIcon = iconBP_FP;
		}

		return mergedIcon;
	}

	public boolean hasBP(Icon icon) {
		if (icon == null) {
			return false;
		}
		int flag = getIconFlag(icon);
		switch (flag) {
			case ICON_BP:
			case ICON_BP_PC:
			case ICON_BP_FP:
				return true;
			case ICON_PC:
			case ICON_FP:
				return false;
			default:
				jpgdbg.err.report(1, 3, "EditorImages::hasBP: unexpected flag " + flag, null);
				return false;
		}
	}

	public boolean hasArrow(Icon icon) {
		if (icon == null) {
			return false;
		}
		int flag = getIconFlag(icon);
		switch (flag) {
			case ICON_BP:
				return false;
			case ICON_BP_PC:
			case ICON_BP_FP:
			case ICON_PC:
			case ICON_FP:
				return true;
			default:
				jpgdbg.err.report(1, 3, "EditorImages::hasBP: unexpected flag " + flag, null);
				return false;
		}
	}

	public boolean isIconComposite(Icon icon) {
		if (icon == null) {
			return false;
		}

		int flag = getIconFlag(icon);
		switch (flag) {
			case ICON_BP:
			case ICON_PC:
			case ICON_FP:
				return false;
			case ICON_BP_PC:
			case ICON_BP_FP:
				return true;
			default:
				jpgdbg.err.report(1, 3, "EditorImages::isIconComposite: unexpected flag " + flag, null);
				return false;
		}
	}
}
