/**
 * Writes the resource pack into src/main/resources/pack (and the sounds into src/main/res/raw).
 * Run from the project root, by hand; the build does not run it:
 * javac -d /tmp/pack pack/*.java && java -Djava.awt.headless=true -cp /tmp/pack MakePack
 */
public class MakePack
{
	public static void main(String[] args) throws Exception
	{
		Fonts.write();
		UiPack.write();
		PlayPack.write();
	}
}
