/*
 * Runs short and long vibrations through VibrateNative and reports each outcome through option
 * callbacks. A native result of 0 counts as success; any other value becomes the code of a fail
 * object. Success or fail is invoked first, then complete with the same object. The ByJs entry
 * points wrap a JSON object's UTSCallback fields in typed lambdas and hand them to the lambdas
 * above.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.Map
import io.dcloud.uts._uA

val VibrateUniErrorSubject = "uni-vibrate";

/**
 * Built from code and message pairs, so looking up 9001002 returns "vibrate:fail system not
 * support".
 */
val VibrateUniErrors = Map<Number, String>(
	_uA(
		_uA(
			9001001, "vibrate:fail app context is null"
		),
		_uA(
			9001002, "vibrate:fail system not support"
		),
		_uA(
			9001003, "vibrate:fail trigger vibrator failed"
		)
	)
);

fun createVibrateShortFail(code:Number):IVibrateShortFail {
    return VibrateShortFailImpl(code);
}

fun createVibrateLongFail(code:Number):IVibrateLongFail {
    return VibrateLongFailImpl(code);
}

val vibrateShort:(options:VibrateShortOptions) -> Unit = { options ->
	val result = VibrateNative.vibrateShort(options.type)
    if (result == 0) {
        val successResult = VibrateShortSuccess("vibrateShort:ok");
        options.success?.invoke(successResult);
		options.complete?.invoke(successResult);
    } else {
        val failResult = createVibrateShortFail(result)
        options.fail?.invoke(failResult);
		options.complete?.invoke(failResult);
    }
};

val vibrateLong:(options:VibrateLongOptions) -> Unit = { options ->
    val result = VibrateNative.vibrateLong()
	if (result == 0) {
        val successResult = VibrateLongSuccess("vibrateLong:ok");
		options.success?.invoke(successResult);
		options.complete?.invoke(successResult);
    } else {
        val failResult = createVibrateLongFail(result)
        options.fail?.invoke(failResult);
		options.complete?.invoke(failResult);
    }
};

fun vibrateShortByJs(options:VibrateShortOptionsJSONObject):Unit  {
    val shortOptions = VibrateShortOptions(
		options.type,
		{options.success?.invoke(it)},
		{options.fail?.invoke(it)},
		{options.complete?.invoke(it)}
	);
	vibrateShort(shortOptions);
}


fun vibrateLongByJs(options:VibrateLongOptionsJSONObject):Unit  {
    val longOptions = VibrateLongOptions(
		{options.success?.invoke(it)},
		{options.fail?.invoke(it)},
		{options.complete?.invoke(it)}
	);
	vibrateLong(longOptions);
}
