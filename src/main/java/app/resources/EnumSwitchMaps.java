/*
 * Translates enum ordinals into fixed case numbers for switch statements over AccessType and
 * Direction, built once when the class loads.
 */
package app.resources;

import text.model.AccessType;
import text.model.Direction;

class EnumSwitchMaps
{
	/**
	 * Indexed by ordinal. A constant not assigned below keeps 0, which matches no case, and
	 * AccessType.REGISTER maps to 4 wherever it sits in the enum.
	 */
	static final int[] $SwitchMap$text$model$AccessType = new int[AccessType.values().length];
	static final int[] $SwitchMap$text$model$Direction;

	static
	{
		try
		{
			// Each assignment is guarded on its own, so a constant missing from the enum at
			// runtime raises NoSuchFieldError and leaves only its own slot unset.
			$SwitchMap$text$model$AccessType[AccessType.ANY_DEVICE.ordinal()] = 1;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessType[AccessType.RESTRICTED_DEVICES.ordinal()] = 2;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessType[AccessType.CODE_REQUIRED.ordinal()] = 3;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessType[AccessType.REGISTER.ordinal()] = 4;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessType[AccessType.CALCULATOR.ordinal()] = 5;
		} catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$text$model$Direction = new int[Direction.values().length];
		try
		{
			$SwitchMap$text$model$Direction[Direction.RIGHT_TO_LEFT.ordinal()] = 1;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$Direction[Direction.FROM_INTERFACE_LANGUAGE.ordinal()] = 2;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$Direction[Direction.FROM_TEXT.ordinal()] = 3;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$Direction[Direction.LEFT_TO_RIGHT.ordinal()] = 4;
		} catch (NoSuchFieldError e)
		{
		}
	}
}
