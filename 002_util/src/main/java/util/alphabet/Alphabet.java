package util.alphabet;

import java.util.ArrayList;
import java.util.List;

import util.presets.StringTable;

/**
 * Holds a list of distinct displayed characters and an optional list of
 * symbol strings.
 */
public class Alphabet
{
    private List<Character> alphabet;
    private List<String> symbols;
    private final StringTable messages = StringTable.getInstance();

    public Alphabet()
    {

    }

    public Alphabet(List<Character> alphabet)
    {
        setAlphabet(alphabet);
    }

    public Alphabet(List<Character> alphabet, List<String> symbols)
    {
        setAlphabet(alphabet);
        setSymbols(symbols);
    }

    /**
     * The list of displayed characters.
     * @return the alphabet characters
     */
    public List<Character> getCharacters()
    {
        return alphabet;
    }

    /**
     * Sets the list of displayed characters.
     * @param list the list of displayed characters
     * @throws IllegalArgumentException if the list is null or empty, has more
     * than 36 entries, or contains duplicates
     */
    public void setAlphabet(List<Character> list)
    {
        if (list == null || list.isEmpty())
        {
            throw new IllegalArgumentException(messages.getText05());
        }

        // The limit counts entries before duplicates are checked, so 37 entries are rejected even
        // if some repeat.
        if (list.size() > 36)
        {
            throw new IllegalArgumentException(messages.getText12());
        }

        // A fresh list is built, so a duplicate found partway leaves the alphabet half filled
        // rather than the previous value.
        alphabet = new ArrayList<>();

        for (Character c : list)
        {
            // Duplicate detection is a linear scan per entry, which the 36-entry cap keeps small.
            if (alphabet.contains(c))
            {
                throw new IllegalArgumentException(messages.getText56());
            }

            alphabet.add(c);
        }
    }

    /**
     * The list of symbol strings.
     * @return the list of symbols
     */
    public List<String> getLabels()
    {
        return symbols;
    }

    /**
     * Sets the list of symbol strings; null entries are skipped. A null or
     * empty list leaves the current symbols unchanged.
     * @param list the list of symbol strings
     * @throws IllegalArgumentException if a symbol is longer than 4 characters
     */
    public void setSymbols(List<String> list)
    {
        // Unlike setAlphabet, null or empty input is not an error; symbols simply stay as they
        // were, possibly null.
        if (list == null || list.isEmpty())
        {
            return;
        }

        // All entries are checked before the old list is replaced, so an over-long symbol leaves
        // the current symbols intact.
        validateSymbols(list);
        symbols = new ArrayList<>();

        for (String s : list)
        {
            if (s != null)
            {
                symbols.add(s);
            }
        }
    }

    private void validateSymbols(final List<String> list)
            throws IllegalArgumentException
    {
        for (String s : list)
        {
            // Null entries pass validation here and are dropped when copying.
            if (s != null && s.length() > 4)
            {
                throw new IllegalArgumentException(messages.getText40());
            }
        }
    }
}
