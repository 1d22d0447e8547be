package text.model;

/**
 * CSS length units.
 */
public enum LengthUnit {
	PIXELS("px"),
	POINTS("pt"),
	PERCENT("%"),
	RELATIVE_EM("em"),
	RELATIVE_REM("rem"),
	RELATIVE_VW("vw"),
	RELATIVE_VH("vh"),
	NONE("");

	private final String suffix;

	LengthUnit(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * The unit of a CSS suffix such as "px" or "%"; NONE when the suffix is no unit.
	 */
	public static LengthUnit fromValue(String suffix) {
		for (LengthUnit unit : values()) {
			if (unit.suffix.equalsIgnoreCase(suffix)) {
				return unit;
			}
		}
		return NONE;
	}
}
