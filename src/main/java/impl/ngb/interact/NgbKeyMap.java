/*
 * All tables are filled once, in the static initializer, and the maps stay public and mutable. The
 * steps run in a fixed order: Android key names are read from android.view.KeyEvent by reflection,
 * and NGB names are parsed from VK_CODES and generated for digits, letters and F keys. Only then
 * are the code maps built, because put() looks up both names in those first two maps.
 */
package impl.ngb.interact;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Key tables of the NGB input: Android key codes to NGB key codes and typed characters. NGB key
 * codes are the VK codes of java.awt.event.KeyEvent and the remote-control codes of HAVi
 * (HRcEvent) and CEA-2014. The file /system/usr/keylayout/Generic.ngbkl may remap keys, one
 * "KEYCODE_name VK_name" pair a line.
 */
public class NgbKeyMap {
	/** Android key names (KEYCODE_DPAD_UP...) to Android key codes. */
	public static final HashMap<String, Integer> KeyEvent2ValueMap = new HashMap<String, Integer>();
	/** NGB key names (VK_UP...) to NGB key codes. */
	public static final HashMap<String, Integer> UserInput2ValueMap = new HashMap<String, Integer>();
	/** Android key codes to NGB key codes. */
	public static final HashMap<Integer, Integer> keyCodeMap = new HashMap<Integer, Integer>();
	/** Android key codes to the character typed without shift. */
	public static final HashMap<Integer, Integer> keyTypedMap = new HashMap<Integer, Integer>();
	/** Android key codes to the character typed with shift, on a keyboard. */
	public static final HashMap<Integer, Integer> KBShiftkeyTypedMap = new HashMap<Integer, Integer>();
	/** Android key codes of the remote control's extra keys to NGB key codes. */
	public static final HashMap<Integer, Integer> RCKExtraCodeMap = new HashMap<Integer, Integer>();

	/**
	 * Space-separated name and code pairs, read two tokens at a time, so each code must directly
	 * follow its name.
	 */
	private static final String VK_CODES =
			"VK_BACK_SPACE 8 VK_TAB 9 VK_ENTER 10 VK_SHIFT 16 VK_CONTROL 17 VK_ALT 18 VK_PAUSE 19 "
			+ "VK_CAPS_LOCK 20 VK_ESCAPE 27 VK_SPACE 32 VK_PAGE_UP 33 VK_PAGE_DOWN 34 VK_END 35 "
			+ "VK_HOME 36 VK_LEFT 37 VK_UP 38 VK_RIGHT 39 VK_DOWN 40 VK_COMMA 44 VK_MINUS 45 "
			+ "VK_PERIOD 46 VK_SLASH 47 VK_SEMICOLON 59 VK_EQUALS 61 VK_OPEN_BRACKET 91 "
			+ "VK_BACK_SLASH 92 VK_CLOSE_BRACKET 93 VK_DELETE 127 VK_ASTERISK 151 VK_INSERT 155 "
			+ "VK_BACK_QUOTE 192 VK_QUOTE 222 VK_NUMBER_SIGN 520 "
			+ "VK_COLORED_KEY_0 403 VK_COLORED_KEY_1 404 VK_COLORED_KEY_2 405 VK_COLORED_KEY_3 406 "
			+ "VK_POWER 409 VK_REWIND 412 VK_STOP 413 VK_EJECT_TOGGLE 414 VK_PLAY 415 VK_RECORD 416 "
			+ "VK_FAST_FWD 417 VK_TRACK_PREV 424 VK_TRACK_NEXT 425 VK_CHANNEL_UP 427 "
			+ "VK_CHANNEL_DOWN 428 VK_PINP_TOGGLE 442 VK_VOLUME_UP 447 VK_VOLUME_DOWN 448 "
			+ "VK_MUTE 449 VK_INFO 457 VK_GUIDE 458 VK_TELETEXT 459 VK_SUBTITLE 460 VK_BACK 461";

	/** The default mapping, in the form of the Generic.ngbkl lines. */
	private static final String[] DEFAULT_KEYS = {
			"DPAD_UP VK_UP", "DPAD_DOWN VK_DOWN", "DPAD_LEFT VK_LEFT", "DPAD_RIGHT VK_RIGHT",
			"DPAD_CENTER VK_ENTER", "ENTER VK_ENTER", "NUMPAD_ENTER VK_ENTER", "BACK VK_BACK",
			"ESCAPE VK_ESCAPE", "DEL VK_BACK_SPACE", "FORWARD_DEL VK_DELETE", "TAB VK_TAB",
			"SPACE VK_SPACE", "PAGE_UP VK_PAGE_UP", "PAGE_DOWN VK_PAGE_DOWN", "MOVE_HOME VK_HOME",
			"MOVE_END VK_END", "INSERT VK_INSERT", "SHIFT_LEFT VK_SHIFT", "SHIFT_RIGHT VK_SHIFT",
			"CTRL_LEFT VK_CONTROL", "CTRL_RIGHT VK_CONTROL", "ALT_LEFT VK_ALT", "ALT_RIGHT VK_ALT",
			"CAPS_LOCK VK_CAPS_LOCK", "COMMA VK_COMMA", "PERIOD VK_PERIOD", "MINUS VK_MINUS",
			"EQUALS VK_EQUALS", "SLASH VK_SLASH", "SEMICOLON VK_SEMICOLON", "APOSTROPHE VK_QUOTE",
			"GRAVE VK_BACK_QUOTE", "LEFT_BRACKET VK_OPEN_BRACKET", "RIGHT_BRACKET VK_CLOSE_BRACKET",
			"BACKSLASH VK_BACK_SLASH", "STAR VK_ASTERISK", "POUND VK_NUMBER_SIGN",
			"PROG_RED VK_COLORED_KEY_0", "PROG_GREEN VK_COLORED_KEY_1",
			"PROG_YELLOW VK_COLORED_KEY_2", "PROG_BLUE VK_COLORED_KEY_3",
			"CHANNEL_UP VK_CHANNEL_UP", "CHANNEL_DOWN VK_CHANNEL_DOWN", "VOLUME_UP VK_VOLUME_UP",
			"VOLUME_DOWN VK_VOLUME_DOWN", "VOLUME_MUTE VK_MUTE", "MUTE VK_MUTE", "POWER VK_POWER",
			"MEDIA_PLAY VK_PLAY", "MEDIA_PAUSE VK_PAUSE", "MEDIA_STOP VK_STOP",
			"MEDIA_REWIND VK_REWIND", "MEDIA_FAST_FORWARD VK_FAST_FWD", "MEDIA_RECORD VK_RECORD",
			"MEDIA_NEXT VK_TRACK_NEXT", "MEDIA_PREVIOUS VK_TRACK_PREV"
	};

	/** The remote control's extra keys. */
	private static final String[] RCK_EXTRA_KEYS = {
			"INFO VK_INFO", "GUIDE VK_GUIDE", "TV_TELETEXT VK_TELETEXT", "CAPTIONS VK_SUBTITLE",
			"WINDOW VK_PINP_TOGGLE", "MEDIA_EJECT VK_EJECT_TOGGLE"
	};

	/**
	 * Shifted characters of the digits 0 to 9 by position, so index 1 gives '!' for the 1 key.
	 */
	private static final String SHIFTED_DIGITS = ")!@#$%^&*(";

	static {
		// Every public int field named KEYCODE_* is taken, so the names match the running
		// platform's constants; a field that cannot be read is skipped.
		for (Field field : KeyEvent.class.getFields()) {
			if (field.getName().startsWith("KEYCODE_") && field.getType() == int.class) {
				try {
					KeyEvent2ValueMap.put(field.getName(), field.getInt(null));
				} catch (IllegalAccessException e) {
				}
			}
		}

		String[] codes = VK_CODES.split(" ");
		// Steps by 2: codes[0] is "VK_BACK_SPACE" and codes[1] is "8", so VK_BACK_SPACE maps to 8.
		for (int i = 0; i < codes.length; i += 2) {
			UserInput2ValueMap.put(codes[i], Integer.valueOf(codes[i + 1]));
		}
		for (int i = 0; i <= 9; i++) {
			// Digit keys take the character code, e.g. VK_5 is 53; numpad keys start at 96, so
			// VK_NUMPAD5 is 101.
			UserInput2ValueMap.put("VK_" + i, '0' + i);
			UserInput2ValueMap.put("VK_NUMPAD" + i, 96 + i);
			put(keyCodeMap, "KEYCODE_" + i, "VK_" + i);
			put(keyCodeMap, "KEYCODE_NUMPAD_" + i, "VK_NUMPAD" + i);
			// Relies on KEYCODE_0 to KEYCODE_9 being consecutive Android codes, as KEYCODE_A to
			// KEYCODE_Z are in the next loop.
			keyTypedMap.put(KeyEvent.KEYCODE_0 + i, '0' + i);
			KBShiftkeyTypedMap.put(KeyEvent.KEYCODE_0 + i, (int) SHIFTED_DIGITS.charAt(i));
		}
		for (char c = 'A'; c <= 'Z'; c++) {
			UserInput2ValueMap.put("VK_" + c, (int) c);
			put(keyCodeMap, "KEYCODE_" + c, "VK_" + c);
			// Letters type lower case without shift and upper case with it: KEYCODE_Q types 'q',
			// or 'Q' on a shifted keyboard.
			keyTypedMap.put(KeyEvent.KEYCODE_A + c - 'A', c - 'A' + 'a');
			KBShiftkeyTypedMap.put(KeyEvent.KEYCODE_A + c - 'A', (int) c);
		}
		for (int i = 1; i <= 12; i++) {
			// F keys start at 112: VK_F1 is 112 and VK_F12 is 123.
			UserInput2ValueMap.put("VK_F" + i, 111 + i);
			put(keyCodeMap, "KEYCODE_F" + i, "VK_F" + i);
		}
		// Applied after the digit, letter and F-key entries. Several Android keys can share one
		// NGB code: DPAD_CENTER, ENTER and NUMPAD_ENTER all give VK_ENTER, which is 10.
		for (String line : DEFAULT_KEYS) {
			String[] pair = line.split(" ");
			put(keyCodeMap, "KEYCODE_" + pair[0], pair[1]);
		}
		// The extra keys go only into RCKExtraCodeMap, never into keyCodeMap.
		for (String line : RCK_EXTRA_KEYS) {
			String[] pair = line.split(" ");
			put(RCKExtraCodeMap, "KEYCODE_" + pair[0], pair[1]);
		}
	}

	private static void put(HashMap<Integer, Integer> map, String keyName, String vkName) {
		Integer key = KeyEvent2ValueMap.get(keyName);
		Integer value = UserInput2ValueMap.get(vkName);
		// A name missing from either table leaves the map unchanged, so a key code the running
		// platform lacks is skipped rather than failing class loading.
		if (key != null && value != null) {
			map.put(key, value);
		}
	}
}
