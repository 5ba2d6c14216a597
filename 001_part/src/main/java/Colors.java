/**
 * Drawing colours in 0xRRGGBB form: black for text, white for background.
 */
class Colors{
	public static final int FGCOLOR=0x00000000;
	public static final int BGCOLOR=0x00FFFFFF;
}
