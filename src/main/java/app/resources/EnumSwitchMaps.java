package app.resources;

import text.model.AccessMode;
import text.model.TextDirection;

class EnumSwitchMaps
{
	static final int[] $SwitchMap$text$model$AccessMode = new int[AccessMode.values().length];
	static final int[] $SwitchMap$text$model$TextDirection;

	static
	{
		try
		{
			$SwitchMap$text$model$AccessMode[AccessMode.ANY_DEVICE.ordinal()] = 1;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessMode[AccessMode.RESTRICTED_DEVICES.ordinal()] = 2;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessMode[AccessMode.CODE_REQUIRED.ordinal()] = 3;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessMode[AccessMode.REGISTER.ordinal()] = 4;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$AccessMode[AccessMode.CALCULATOR.ordinal()] = 5;
		} catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$text$model$TextDirection = new int[TextDirection.values().length];
		try
		{
			$SwitchMap$text$model$TextDirection[TextDirection.RIGHT_TO_LEFT.ordinal()] = 1;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$TextDirection[TextDirection.FROM_INTERFACE_LANGUAGE.ordinal()] = 2;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$TextDirection[TextDirection.FROM_TEXT.ordinal()] = 3;
		} catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$text$model$TextDirection[TextDirection.LEFT_TO_RIGHT.ordinal()] = 4;
		} catch (NoSuchFieldError e)
		{
		}
	}
}
