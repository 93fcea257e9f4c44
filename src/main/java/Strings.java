/**
 * Holds the game's fixed German display texts (menus, level names, story, help hints and
 * end-of-game messages) in one array and returns them by position, so callers address each text
 * only through its numeric index.
 */
public final class Strings {

    /**
     * Position is the lookup key: inserting or removing an entry shifts every later index. The 42
     * entries span indices 0 to 41, and "Beenden" sits at both 5 and 36.
     */
    private static final String[] texts = {
            "Ok", "Weiterspielen", "Neues Spiel", "Optionen", "Highscore", "Beenden",
            "Tiefer Wald", "Dunkler Sumpf", "Eisiges Plateau", "Zurück", "Sound", "An", "Aus",
			"Steuerung", "Hilfe", "Springen", "Laufen", "Runter", "Faustschlag", "Kick-Sprung",
			"Credits", "Werfen", "Rennen", "Level",
            "Japan 1471. Während die Onin War-Lords sich bekriegten, tobten erbitterte und gnadenlose Schlachten."+
            " Ninjack vom Ouchi Clan sucht nach seiner geliebten Liya, die von seinen Erzfeinden entführt wurde,"+
            " dem Hosawa Clan.", "Neuer Highscore!", "Kein Highscore...", "Glückwunsch!",
            "Finde den Schlüssel, um die Tür zu öffnen.",
            "Gewinne Punkte durch einsammeln von Gold und Schätzen sowie durch Töten von Gegnern.", "Ein Zusatzleben gibt es alle",
            "Punkte.", "Versuche den Trank nur dann zu nehmen, wenn die Lebensenergie niedrig ist.",
            "Springe diagonal indem du schnell losspringst während du rechts oder links läufst.",
            "Du bist tot!", "Weiter", "Beenden",	"Ninjack hat seine geliebte Liya endlich wiedergefunden!",
            "Danke für das Spiel!", "Score", "Game Over !", "Locked"
    };

    public static final String getText(int index) {
        // An index outside 0 to 41 throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }
}
