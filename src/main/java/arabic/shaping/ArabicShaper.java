/*
 * Converts Arabic-script text, one space-separated word at a time, into Unicode presentation-form
 * characters, so each letter carries the isolated, initial, medial or final shape its neighbours
 * call for. shapeArabic shapes each word's first letter from the second character, its last letter
 * from the character before it, and each interior letter from the characters on both sides, then
 * joins the pieces and may reorder or space the word's ends. Every neighbour test first passes the
 * character through escapeNonLatin, which turns a non-ASCII char into a lowercase hex escape text,
 * so the tables compare strings. The mode field picks the form used for U+06D5 only where it
 * begins a word or stands alone, and numLines only switches the end-of-word reordering on or off.
 * Letters are never reordered within a word, but a lam followed by an alef collapses into a single
 * ligature character.
 */
package arabic.shaping;

import java.io.UnsupportedEncodingException;

public class ArabicShaper {
	/**
	 * Chooses the form of U+06D5 when it is a word's first letter or a whole word: 0 gives U+FBEC
	 * and 1 gives U+FEE9. In a longer word any other value leaves the letter as typed, while a
	 * one-letter word with any other value becomes empty. The field is read on every call, so
	 * changing it between calls changes only later output.
	 */
	public int mode = 0;
	public int maxWidth = 480;
	
	/**
	 * Builds its result one UTF-16 char at a time, so a surrogate pair yields two escapes. Each
	 * escape is a backslash, a lowercase u and the hex value with no leading zeros, so U+0627
	 * becomes five characters ending in 627 and U+00AB becomes four characters ending in ab. The
	 * tables in shapeArabic compare against exactly this unpadded form. An empty string returns
	 * empty, and a null argument throws a NullPointerException from toCharArray.
	 */
	public static String escapeNonLatin(String s) {
        char[] chars = s.toCharArray();
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            if (Character.UnicodeBlock.of(chars[i]) == Character.UnicodeBlock.BASIC_LATIN) {
                // Basic Latin covers U+0000 to U+007F, control characters included, so digits,
                // ASCII letters and marks such as ":" or "-" come back as plain one-char strings,
                // and the tables can match them as written.
                out.append(chars[i]);
            } else // We escape everything but basic Latin set (so also newlines)
            if (Character.UnicodeBlock.of(chars[i]) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                // This block runs from U+FF00 to U+FFEF; subtracting 65248 (0xFEE0) maps
                // full-width A at U+FF21 (65313) to 65, which is "A".
                out.append((char) (chars[i] - 65248)); // translate full-width forms to ASCII
            } else {
                // Integer.toHexString already gives lowercase digits without padding, so a char
                // below U+1000 yields fewer than four hex digits after the u, and toLowerCase
                // leaves the text as it is.
                out.append(("\\u" + Integer.toHexString(chars[i])).toLowerCase());
            }
        }

        return out.toString();
    }

    /**
     * Replaces the letters of each space-separated word with their contextual presentation forms.
     * numLines of 14 or more keeps words ending in "-" or "." in their written order.
     */
    public String shapeArabic(String inputWord, int numLines) throws UnsupportedEncodingException {
        String s = inputWord;
        // Null and empty input both return the empty string. Any other input comes back as shaped
        // words, each followed by one space, so the result always ends with a space.
        if (s == null) {
            return "";
        }
        if (s.equals(""))
            return "";
        // A single pass of replaceAll shrinks each non-overlapping pair of spaces to one, so two
        // spaces become one but three become two. split then yields an empty word there, which the
        // one-character branch turns into empty text plus a trailing space.
        s = s.replaceAll("  ", " ");

        // String.split drops trailing empty strings, so trailing spaces add no words, but a
        // leading space yields an empty first word.
        String[] words = s.split(" ");
        // Collects the shaped words by plain concatenation; each pass of the loop appends a word
        // and one space.
        String newString = "";

        for (String word : words) {
            // Every path below assigns shapedWord exactly once before it is appended.
            String shapedWord;
            // A word of two or more chars takes the first, last and middle path; a one-char or
            // empty word falls to the else branch. In a two-char word the middle loop runs zero
            // times, so the word is exactly its shaped first letter followed by its shaped last
            // letter.
            if (word.length() - 1 > 0) {
                String firstLetter = word.substring(0, 1);
                String secondLetter = word.substring(1, 2);
                // In a two-char word secondLastLetter is the same char as firstLetter. Both are
                // cut from word, so shaping the first letter later does not change the test used
                // for the last letter.
                String secondLastLetter = word.substring(word.length() - 2, word.length() - 1);
                String lastLetter = word.substring(word.length() - 1, word.length());
                // Only the escaped forms are compared below; firstLetter itself is replaced only
                // when an entry matches, so an unlisted char keeps its typed form.
                String firstLetterEscaped = escapeNonLatin(firstLetter);
                String secondLetterEscaped = escapeNonLatin(secondLetter);
                // Decides whether the first letter has a joining neighbour: punctuation, a digit
                // or a Latin letter in second position breaks the join. The first table below
                // gives isolated forms and the second gives initial forms, plus the digit entries
                // here. U+06D5, U+06BE, U+0640 and the letters that never join forward get the
                // same form in both tables, so an entry changed in one table is out of step until
                // it is changed in the other.
                if (secondLetterEscaped.equals(" ") || secondLetterEscaped.equals(":") || secondLetterEscaped.equals("\\u60c") ||
                        secondLetterEscaped.equals(".") || secondLetterEscaped.equals("\\u61b") || secondLetterEscaped.equals("\u8cac") ||
                        secondLetterEscaped.equals("\\u61f") ||
                        secondLetterEscaped.equals(">") || secondLetterEscaped.equals(")") || secondLetterEscaped.equals("(") ||
                        secondLetterEscaped.equals("»") || secondLetterEscaped.equals("«") || secondLetterEscaped.equals("!") ||
                        secondLetterEscaped.equals("#") || secondLetterEscaped.equals("$") || secondLetterEscaped.equals("&") ||
                        secondLetterEscaped.equals("'") || secondLetterEscaped.equals("*") || secondLetterEscaped.equals("\\uab") ||
                        secondLetterEscaped.equals("\\ubb") || secondLetterEscaped.matches("\\d") || secondLetterEscaped.matches("\\p{Lower}") ||
                        secondLetterEscaped.matches("\\p{Upper}") || secondLetterEscaped.equals("-")) {
                    // The chain is tested in order and stops at the first match. In this branch
                    // the second char breaks the join, so each listed letter takes its isolated
                    // form; for example U+0628 becomes U+FE8F.
                    if (firstLetterEscaped.equals("\\u6d5"))
                    {
                        // A mode other than 0 or 1 matches neither test, so U+06D5 stays as typed;
                        // the initial table below applies the same rule.
                        if (mode == 0) {
                            firstLetter = "\ufbec";
                        } else if (mode == 1) {
                            firstLetter = "\ufee9";
                        }
                    } else if (firstLetterEscaped.equals("\\u628")) {
                        firstLetter = "\ufe8f";
                    } else if (firstLetterEscaped.equals("\\u67e")) {
                        firstLetter = "\ufb56";
                    } else if (firstLetterEscaped.equals("\\u62a")) {
                        firstLetter = "\ufe95";
                    } else if (firstLetterEscaped.equals("\\u62c")) {
                        firstLetter = "\ufe9d";
                    } else if (firstLetterEscaped.equals("\\u686")) {
                        firstLetter = "\ufb7a";
                    } else if (firstLetterEscaped.equals("\\u62e")) {
                        firstLetter = "\ufea5";
                    } else if (firstLetterEscaped.equals("\\u633")) {
                        firstLetter = "\ufeb1";
                    } else if (firstLetterEscaped.equals("\\u634")) {
                        firstLetter = "\ufeb5";
                    } else if (firstLetterEscaped.equals("\\u63a")) {
                        firstLetter = "\ufecd";
                    } else if (firstLetterEscaped.equals("\\u641")) {
                        firstLetter = "\ufed1";
                    } else if (firstLetterEscaped.equals("\\u642")) {
                        firstLetter = "\ufed5";
                    } else if (firstLetterEscaped.equals("\\u643")) {
                        firstLetter = "\ufed9";
                    } else if (firstLetterEscaped.equals("\\u6af")) {
                        firstLetter = "\ufb92";
                    } else if (firstLetterEscaped.equals("\\u6ad")) {
                        firstLetter = "\ufbd3";
                    } else if (firstLetterEscaped.equals("\\u644")) {
                        if (!secondLetterEscaped.equals("\\u627")) {
                            firstLetter = "\ufedd";
                        } else {
                            firstLetter = "\ufefb";
                        }
                    } else if (firstLetterEscaped.equals("\\u645")) {
                        firstLetter = "\ufee1";
                    } else if (firstLetterEscaped.equals("\\u646")) {
                        firstLetter = "\ufee5";
                    } else if (firstLetterEscaped.equals("\\u6d0")) {
                        firstLetter = "\ufbe4";
                    } else if (firstLetterEscaped.equals("\\u649")) {
                        firstLetter = "\ufeef";
                    } else if (firstLetterEscaped.equals("\\u64a")) {
                        firstLetter = "\ufef1";
                    } else if (firstLetterEscaped.equals("\\u627")) {
                        firstLetter = "\ufe8d";
                    } else if (firstLetterEscaped.equals("\\u6be")) {
                        firstLetter = "\ufbaa";
                    } else if (firstLetterEscaped.equals("\\u62f")) {
                        firstLetter = "\ufea9";
                    } else if (firstLetterEscaped.equals("\\u631")) {
                        firstLetter = "\ufead";
                    } else if (firstLetterEscaped.equals("\\u632")) {
                        firstLetter = "\ufeaf";
                    } else if (firstLetterEscaped.equals("\\u698")) {
                        firstLetter = "\ufb8a";
                    } else if (firstLetterEscaped.equals("\\u648")) {
                        firstLetter = "\ufeed";
                    } else if (firstLetterEscaped.equals("\\u6c7")) {
                        firstLetter = "\ufbd7";
                    } else if (firstLetterEscaped.equals("\\u6c6")) {
                        firstLetter = "\ufbd9";
                    } else if (firstLetterEscaped.equals("\\u6c8")) {
                        firstLetter = "\ufbdb";
                    } else if (firstLetterEscaped.equals("\\u6cb")) {
                        firstLetter = "\ufbde";
                    } else if (firstLetterEscaped.equals("\\u626")) {
                        firstLetter = "\ufe89";
                    } else if (firstLetterEscaped.equals("\\u639")) {
                        firstLetter = "\ufec9";
                    } else if (firstLetterEscaped.equals("\\u62d")) {
                        firstLetter = "\ufea1";
                    } else if (firstLetterEscaped.equals("\\u6c5")) {
                        firstLetter = "\ufbe0";
                    } else if (firstLetterEscaped.equals("\\u6c9")) {
                        firstLetter = "\ufbe2";
                    } else if (firstLetterEscaped.equals("\\u640")) {
                        firstLetter = "\u0640";
                    } else if (firstLetterEscaped.equals("1")) {
                        firstLetter = "1";
                    } else if (firstLetterEscaped.equals("2")) {
                        firstLetter = "2";
                    } else if (firstLetterEscaped.equals("3")) {
                        firstLetter = "3";
                    } else if (firstLetterEscaped.equals("4")) {
                        firstLetter = "4";
                    } else if (firstLetterEscaped.equals("5")) {
                        firstLetter = "5";
                    } else if (firstLetterEscaped.equals("6")) {
                        firstLetter = "6";
                    } else if (firstLetterEscaped.equals("7")) {
                        firstLetter = "7";
                    } else if (firstLetterEscaped.equals("8")) {
                        firstLetter = "8";
                    } else if (firstLetterEscaped.equals("9")) {
                        firstLetter = "9";
                    } else if (firstLetterEscaped.equals("0")) {
                        firstLetter = "0";
                    }
                } else {
                    // Here the second char is taken to join, so each letter that connects forward
                    // takes its initial form, for example U+0628 becomes U+FE91, while a letter
                    // that joins only backward, such as U+062F, keeps its isolated form.
                    if (firstLetterEscaped.equals("\\u6d5"))
                    {
                        if (mode == 0) {
                            firstLetter = "\ufbec";
                        } else if (mode == 1) {
                            firstLetter = "\ufee9";
                        }
                    } else if (firstLetterEscaped.equals("\\u628")) {
                        firstLetter = "\ufe91";
                    } else if (firstLetterEscaped.equals("\\u67e")) {
                        firstLetter = "\ufb58";
                    } else if (firstLetterEscaped.equals("\\u62a")) {
                        firstLetter = "\ufe97";
                    } else if (firstLetterEscaped.equals("\\u62c")) {
                        firstLetter = "\ufe9f";
                    } else if (firstLetterEscaped.equals("\\u686")) {
                        firstLetter = "\ufb7c";
                    } else if (firstLetterEscaped.equals("\\u62e")) {
                        firstLetter = "\ufea7";
                    } else if (firstLetterEscaped.equals("\\u633")) {
                        firstLetter = "\ufeb3";
                    } else if (firstLetterEscaped.equals("\\u634")) {
                        firstLetter = "\ufeb7";
                    } else if (firstLetterEscaped.equals("\\u63a")) {
                        firstLetter = "\ufecf";
                    } else if (firstLetterEscaped.equals("\\u641")) {
                        firstLetter = "\ufed3";
                    } else if (firstLetterEscaped.equals("\\u642")) {
                        firstLetter = "\ufed7";
                    } else if (firstLetterEscaped.equals("\\u643")) {
                        firstLetter = "\ufedb";
                    } else if (firstLetterEscaped.equals("\\u6af")) {
                        firstLetter = "\ufb94";
                    } else if (firstLetterEscaped.equals("\\u6ad")) {
                        firstLetter = "\ufbd5";
                    } else if (firstLetterEscaped.equals("\\u644")) {
                        // A lam followed by U+0627 becomes the isolated lam-alef ligature U+FEFB.
                        // The alef itself is emptied later, by the last-letter table in a
                        // two-letter word or by the middle loop in a longer one, so a two-letter
                        // word of U+0644 and U+0627 comes out as U+FEFB alone.
                        if (!secondLetterEscaped.equals("\\u627")) {
                            firstLetter = "\ufedf";
                        } else {
                            firstLetter = "\ufefb";
                        }
                    } else if (firstLetterEscaped.equals("\\u645")) {
                        firstLetter = "\ufee3";
                    } else if (firstLetterEscaped.equals("\\u646")) {
                        firstLetter = "\ufee7";
                    } else if (firstLetterEscaped.equals("\\u6d0")) {
                        firstLetter = "\ufbe6";
                    } else if (firstLetterEscaped.equals("\\u649")) {
                        firstLetter = "\ufbe8";
                    } else if (firstLetterEscaped.equals("\\u64a")) {
                        firstLetter = "\ufef3";
                    } else if (firstLetterEscaped.equals("\\u627")) {
                        firstLetter = "\ufe8d";
                    } else if (firstLetterEscaped.equals("\\u6be")) {
                        firstLetter = "\ufbaa";
                    } else if (firstLetterEscaped.equals("\\u62f")) {
                        firstLetter = "\ufea9";
                    } else if (firstLetterEscaped.equals("\\u631")) {
                        firstLetter = "\ufead";
                    } else if (firstLetterEscaped.equals("\\u632")) {
                        firstLetter = "\ufeaf";
                    } else if (firstLetterEscaped.equals("\\u698")) {
                        firstLetter = "\ufb8a";
                    } else if (firstLetterEscaped.equals("\\u648")) {
                        firstLetter = "\ufeed";
                    } else if (firstLetterEscaped.equals("\\u6c7")) {
                        firstLetter = "\ufbd7";
                    } else if (firstLetterEscaped.equals("\\u6c6")) {
                        firstLetter = "\ufbd9";
                    } else if (firstLetterEscaped.equals("\\u6c8")) {
                        firstLetter = "\ufbdb";
                    } else if (firstLetterEscaped.equals("\\u6cb")) {
                        firstLetter = "\ufbde";
                    } else if (firstLetterEscaped.equals("\\u626")) {
                        firstLetter = "\ufe8b";
                    } else if (firstLetterEscaped.equals("\\u639")) {
                        firstLetter = "\ufecb";
                    } else if (firstLetterEscaped.equals("\\u62d")) {
                        firstLetter = "\ufea3";
                    } else if (firstLetterEscaped.equals("\\u6c5")) {
                        firstLetter = "\ufbe0";
                    } else if (firstLetterEscaped.equals("\\u6c9")) {
                        firstLetter = "\ufbe2";
                    } else if (firstLetterEscaped.equals("\\u640")) {
                        firstLetter = "\u0640";
                    }
                }

                // Encoding to UTF-8 and decoding back returns the same text for well-formed
                // strings; these charset-name calls are why the method declares
                // UnsupportedEncodingException.
                byte[] bytes = firstLetter.getBytes("UTF-8");
                firstLetter = new String(bytes, "UTF-8");

                // The last letter's shape depends only on the char before it, since nothing
                // follows it inside the word.
                String secondLastLetterEscaped = escapeNonLatin(secondLastLetter);
                String lastLetterEscaped = escapeNonLatin(lastLetter);
                // the character before the last one does not join to the left
                boolean secondLastDetached = secondLastLetterEscaped.equals(" ") || secondLastLetterEscaped.equals("") ||
                        secondLastLetterEscaped.equals("\\u627") || secondLastLetterEscaped.equals("\\u6d5") || secondLastLetterEscaped.equals("\\u62f") ||
                        secondLastLetterEscaped.equals("\\u631") || secondLastLetterEscaped.equals("\\u632") || secondLastLetterEscaped.equals("\\u698") ||
                        secondLastLetterEscaped.equals("\\u648") || secondLastLetterEscaped.equals("\\u6c5") ||
                        secondLastLetterEscaped.equals("\\u6c6") || secondLastLetterEscaped.equals("\\u6c7") || secondLastLetterEscaped.equals("\\u6c8") ||
                        secondLastLetterEscaped.equals("\\u6c9") || secondLastLetterEscaped.equals("\\u6cb") ||
                        secondLastLetterEscaped.equals(":") || secondLastLetterEscaped.equals("\\u60c") || secondLastLetterEscaped.equals(".") ||
                        secondLastLetterEscaped.equals("\\u61f") || secondLastLetterEscaped.equals("\\u61b") || secondLastLetterEscaped.equals("-") ||
                        secondLastLetterEscaped.equals("(") || secondLastLetterEscaped.equals(")") || secondLastLetterEscaped.equals("\\uab") ||
                        secondLastLetterEscaped.equals("\\ubb") || secondLastLetterEscaped.equals("\\u203a") || secondLastLetterEscaped.equals("\\u2039") ||
                        secondLastLetter.matches("\\d") || secondLastLetter.matches("\\p{Lower}") || secondLastLetter.matches("\\p{Upper}");
                // Each entry chooses between two forms, isolated when the char before is detached
                // and final when it joins. For example U+062A becomes U+FE95 after U+0627, which
                // is in the detached list, and U+FE96 after U+0646, which is not.
                if (lastLetterEscaped.equals("\\u627"))//ا
                {
                    if (secondLastDetached) {
                        lastLetter = "\ufe8d";
                    } else if (!secondLastLetterEscaped.equals("\\u644")) {
                        lastLetter = "\ufe8e";
                    } else {
                        // A lam is never counted as detached, and whatever its position it has
                        // already been written as a lam-alef ligature, so the alef after it is
                        // dropped rather than written twice.
                        lastLetter = "";
                    }
                } else if (lastLetterEscaped.equals("\\u6d5")) {
                    // The mode field is not read here; a final U+06D5 is U+FEE9 after a detached
                    // char and U+FEEA after a joining one.
                    lastLetter = secondLastDetached ? "\ufee9" : "\ufeea";
                } else if (lastLetterEscaped.equals("\\u628")) {
                    lastLetter = secondLastDetached ? "\ufe8f" : "\ufe90";
                } else if (lastLetterEscaped.equals("\\u67e")) {
                    lastLetter = secondLastDetached ? "\ufb56" : "\ufb57";
                } else if (lastLetterEscaped.equals("\\u62a")) {
                    lastLetter = secondLastDetached ? "\ufe95" : "\ufe96";
                } else if (lastLetterEscaped.equals("\\u62c")) {
                    lastLetter = secondLastDetached ? "\ufe9d" : "\ufe9e";
                } else if (lastLetterEscaped.equals("\\u686")) {
                    lastLetter = secondLastDetached ? "\ufb7a" : "\ufb7b";
                } else if (lastLetterEscaped.equals("\\u62e")) {
                    lastLetter = secondLastDetached ? "\ufea5" : "\ufea6";
                } else if (lastLetterEscaped.equals("\\u62f")) {
                    lastLetter = secondLastDetached ? "\ufea9" : "\ufeaa";
                } else if (lastLetterEscaped.equals("\\u631")) {
                    lastLetter = secondLastDetached ? "\ufead" : "\ufeae";
                } else if (lastLetterEscaped.equals("\\u632")) {
                    lastLetter = secondLastDetached ? "\ufeaf" : "\ufeb0";
                } else if (lastLetterEscaped.equals("\\u698")) {
                    lastLetter = secondLastDetached ? "\ufb8a" : "\ufb8b";
                } else if (lastLetterEscaped.equals("\\u633")) {
                    lastLetter = secondLastDetached ? "\ufeb1" : "\ufeb2";
                } else if (lastLetterEscaped.equals("\\u634")) {
                    lastLetter = secondLastDetached ? "\ufeb5" : "\ufeb6";
                } else if (lastLetterEscaped.equals("\\u63a")) {
                    lastLetter = secondLastDetached ? "\ufecd" : "\ufece";
                } else if (lastLetterEscaped.equals("\\u641")) {
                    lastLetter = secondLastDetached ? "\ufed1" : "\ufed2";
                } else if (lastLetterEscaped.equals("\\u642")) {
                    lastLetter = secondLastDetached ? "\ufed5" : "\ufed6";
                } else if (lastLetterEscaped.equals("\\u643")) {
                    lastLetter = secondLastDetached ? "\ufed9" : "\ufeda";
                } else if (lastLetterEscaped.equals("\\u6af")) {
                    lastLetter = secondLastDetached ? "\ufb92" : "\ufb93";
                } else if (lastLetterEscaped.equals("\\u6ad")) {
                    lastLetter = secondLastDetached ? "\ufbd3" : "\ufbd4";
                } else if (lastLetterEscaped.equals("\\u644")) {
                    lastLetter = secondLastDetached ? "\ufedd" : "\ufede";
                } else if (lastLetterEscaped.equals("\\u645")) {
                    lastLetter = secondLastDetached ? "\ufee1" : "\ufee2";
                } else if (lastLetterEscaped.equals("\\u646")) {
                    lastLetter = secondLastDetached ? "\ufee5" : "\ufee6";
                } else if (lastLetterEscaped.equals("\\u6be")) {
                    lastLetter = secondLastDetached ? "\ufbaa" : "\ufbab";
                } else if (lastLetterEscaped.equals("\\u648")) {
                    lastLetter = secondLastDetached ? "\ufeed" : "\ufeee";
                } else if (lastLetterEscaped.equals("\\u6c7")) {
                    lastLetter = secondLastDetached ? "\ufbd7" : "\ufbd8";
                } else if (lastLetterEscaped.equals("\\u6c6")) {
                    lastLetter = secondLastDetached ? "\ufbd9" : "\ufbda";
                } else if (lastLetterEscaped.equals("\\u6c8")) {
                    lastLetter = secondLastDetached ? "\ufbdb" : "\ufbdc";
                } else if (lastLetterEscaped.equals("\\u6cb")) {
                    lastLetter = secondLastDetached ? "\ufbde" : "\ufbdf";
                } else if (lastLetterEscaped.equals("\\u6d0")) {
                    lastLetter = secondLastDetached ? "\ufbe4" : "\ufbe5";
                } else if (lastLetterEscaped.equals("\\u649")) {
                    lastLetter = secondLastDetached ? "\ufeef" : "\ufef0";
                } else if (lastLetterEscaped.equals("\\u64a")) {
                    lastLetter = secondLastDetached ? "\ufef1" : "\ufef2";
                } else if (lastLetterEscaped.equals("\\u62d")) {
                    lastLetter = secondLastDetached ? "\ufea1" : "\ufea2";
                } else if (lastLetterEscaped.equals("\\u639")) {
                    lastLetter = secondLastDetached ? "\ufec9" : "\ufeca";
                } else if (lastLetterEscaped.equals("\\u626")) {
                    lastLetter = "\ufe8b";
                } else if (lastLetterEscaped.equals("\\u6c5")) {
                    lastLetter = secondLastDetached ? "\ufbe0" : "\ufbe1";
                } else if (lastLetterEscaped.equals("\\u6c9")) {
                    lastLetter = secondLastDetached ? "\ufbe2" : "\ufbe3";
                } else if (lastLetterEscaped.equals("\\u640")) {
                    // Tatweel U+0640 is kept as itself at the end of a word, whatever comes before
                    // it.
                    lastLetter = "\u0640";
                }
                byte[] lastLetterBytes = lastLetter.getBytes("UTF-8");
                // As with the first letter, the UTF-8 round trip returns the same text for
                // well-formed strings.
                lastLetter = new String(lastLetterBytes, "UTF-8");

                // Shapes positions 1 to length minus 2, one char at a time. Each step reads the
                // previous, current and next chars from the original word, never from already
                // shaped output, so a letter's decision does not depend on how its neighbours were
                // shaped.
                String middleLetters = "";
                for (int j = 1; j < word.length() - 1; j++) {
                    String charAtPrev = word.substring(j - 1, j);
                    String charAtCurrent = word.substring(j, j + 1);
                    // j stops at length minus 2, so j + 2 is at most word.length() and this
                    // substring never runs past the end.
                    String charAtNext = word.substring(j + 1, j + 2);
                    String charAtPrevEscaped = escapeNonLatin(charAtPrev);
                    String charAtCurrentEscaped = escapeNonLatin(charAtCurrent);
                    // The flags below compare against the escaped, unpadded form. The digit and
                    // ASCII letter tests on charAtPrev use the raw char, which for Basic Latin is
                    // the same text as its escaped form.
                    String charAtNextEscaped = escapeNonLatin(charAtNext);
                    // the previous character does not join to the current letter
                    boolean prevDetached = charAtPrevEscaped.equals(" ") || charAtPrevEscaped.equals(":") ||
                            charAtPrevEscaped.equals("\\u60c") || charAtPrevEscaped.equals(".") || charAtPrevEscaped.equals("\\u61f") ||
                            charAtPrevEscaped.equals("\\u61b") || charAtPrevEscaped.equals("\\u627") || charAtPrevEscaped.equals("\\u6d5") ||
                            charAtPrevEscaped.equals("\\u62f") || charAtPrevEscaped.equals("\\u631") || charAtPrevEscaped.equals("\\u632") ||
                            charAtPrevEscaped.equals("\\u698") || charAtPrevEscaped.equals("\\u648") ||
                            charAtPrevEscaped.equals("-") || charAtPrevEscaped.equals("\\u203a") || charAtPrevEscaped.equals("\\u2039") ||
                            charAtPrevEscaped.equals("\\uab") || charAtPrevEscaped.equals("\\ubb") || charAtPrevEscaped.equals("\\u6c7") ||
                            charAtPrevEscaped.equals("\\u6c6") || charAtPrevEscaped.equals("\\u6c8") || charAtPrevEscaped.equals("\\u6cb") ||
                            charAtPrevEscaped.equals("\\u621") || charAtPrevEscaped.equals("\\u6c5") || charAtPrevEscaped.equals("\\u6c9") ||
                            charAtPrevEscaped.equals("(") || charAtPrevEscaped.equals(")") || charAtPrevEscaped.equals("»") ||
                            charAtPrevEscaped.equals("«") || charAtPrev.matches("\\d") || charAtPrev.matches("\\p{Lower}") ||
                            charAtPrev.matches("\\p{Upper}");
                    // the next character is punctuation or Latin, so the current letter does not join to it
                    boolean nextDetached = charAtNextEscaped.equals(" ") || charAtNextEscaped.equals(":") || charAtNextEscaped.equals("\\u60c") ||
                            charAtNextEscaped.equals(".") || charAtNextEscaped.equals("\\u61b") || charAtNextEscaped.equals("\u8cac") ||
                            charAtNextEscaped.equals("\\u61f") ||
                            charAtNextEscaped.equals(">") || charAtNextEscaped.equals(")") ||
                            charAtNextEscaped.equals("(") || charAtNextEscaped.equals("»") || charAtNextEscaped.equals("«") ||
                            charAtNextEscaped.equals("!") || charAtNextEscaped.equals("#") || charAtNextEscaped.equals("$") ||
                            charAtNextEscaped.equals("&") || charAtNextEscaped.equals("'") || charAtNextEscaped.equals("*") ||
                            charAtNextEscaped.equals("\\uab") || charAtNextEscaped.equals("\\ubb") || charAtNextEscaped.matches("\\d") ||
                            charAtNextEscaped.matches("\\p{Lower}") || charAtNextEscaped.matches("\\p{Upper}") || charAtNextEscaped.equals("-") ||
                            charAtNextEscaped.equals("\\u203a") || charAtNextEscaped.equals("\\u2039");
                    // A char with no entry below, such as a digit, an ASCII letter, a punctuation
                    // mark or an unlisted letter, passes through as written.
                    String shapedLetter = charAtCurrent;
                    if (charAtCurrentEscaped.equals("\\u627"))//ا
                    {
                        // A "<" before the alef also gives the isolated form, even though "<" is
                        // not counted in prevDetached.
                        if (prevDetached || charAtPrev.matches("<")) {
                            shapedLetter = "\ufe8d";
                        } else if (!charAtPrevEscaped.equals("\\u644")) {
                            shapedLetter = "\ufe8e";
                        } else {
                            // A lam before this alef has already been written as a lam-alef
                            // ligature, either U+FEFC when joined or U+FEFB when not, so the alef
                            // adds nothing and the word becomes one char shorter.
                            shapedLetter = "";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u6d5")) {
                        // The mode field is not read for an interior U+06D5; only prevDetached
                        // picks between U+FEE9 and U+FEEA.
                        shapedLetter = prevDetached ? "\ufee9" : "\ufeea";
                    } else if (charAtCurrentEscaped.equals("\\u628")) {
                        // Letters that join on both sides pick one of four forms from the two
                        // flags: isolated when both are detached, initial when only the previous
                        // one is, final when only the next one is, and medial otherwise. For
                        // U+0628 these are U+FE8F, U+FE91, U+FE90 and U+FE92. In a word of U+0628,
                        // U+0646, U+062A, the middle U+0646 sees joining chars on both sides and
                        // becomes the medial U+FEE8.
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufe8f" : "\ufe91";
                        } else {
                            shapedLetter = nextDetached ? "\ufe90" : "\ufe92";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u67e")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufb56" : "\ufb58";
                        } else {
                            shapedLetter = nextDetached ? "\ufb57" : "\ufb59";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u62a")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufe95" : "\ufe97";
                        } else {
                            shapedLetter = nextDetached ? "\ufe96" : "\ufe98";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u62c")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufe9d" : "\ufe9f";
                        } else {
                            shapedLetter = nextDetached ? "\ufe9e" : "\ufea0";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u686")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufb7a" : "\ufb7c";
                        } else {
                            shapedLetter = nextDetached ? "\ufb7b" : "\ufb7d";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u62e")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufea5" : "\ufea7";
                        } else {
                            shapedLetter = nextDetached ? "\ufea6" : "\ufea8";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u62f")) {
                        // Letters that do not join forward, like U+062F here, have two forms
                        // chosen by prevDetached alone, so the next char is never consulted for
                        // them.
                        shapedLetter = prevDetached ? "\ufea9" : "\ufeaa";
                    } else if (charAtCurrentEscaped.equals("\\u631")) {
                        shapedLetter = prevDetached ? "\ufead" : "\ufeae";
                    } else if (charAtCurrentEscaped.equals("\\u632")) {
                        shapedLetter = prevDetached ? "\ufeaf" : "\ufeb0";
                    } else if (charAtCurrentEscaped.equals("\\u698")) {
                        shapedLetter = prevDetached ? "\ufb8a" : "\ufb8b";
                    } else if (charAtCurrentEscaped.equals("\\u633")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufeb1" : "\ufeb3";
                        } else {
                            shapedLetter = nextDetached ? "\ufeb2" : "\ufeb4";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u634")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufeb5" : "\ufeb7";
                        } else {
                            shapedLetter = nextDetached ? "\ufeb6" : "\ufeb8";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u63a")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufecd" : "\ufecf";
                        } else {
                            shapedLetter = nextDetached ? "\ufece" : "\ufed0";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u641")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufed1" : "\ufed3";
                        } else {
                            shapedLetter = nextDetached ? "\ufed2" : "\ufed4";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u642")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufed5" : "\ufed7";
                        } else {
                            shapedLetter = nextDetached ? "\ufed6" : "\ufed8";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u643")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufed9" : "\ufedb";
                        } else {
                            shapedLetter = nextDetached ? "\ufeda" : "\ufedc";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u6af")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufb92" : "\ufb94";
                        } else {
                            shapedLetter = nextDetached ? "\ufb93" : "\ufb95";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u6ad")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufbd3" : "\ufbd5";
                        } else {
                            shapedLetter = nextDetached ? "\ufbd4" : "\ufbd6";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u644")) {
                        // When joined to the previous letter, U+0644 takes the combined final form
                        // before U+0627. Before "<" or a character counted in nextDetached it
                        // takes the final form, and otherwise the medial form. When not joined, it
                        // takes the combined isolated form before U+0627, and the U+0627 that
                        // follows is then emptied.
                        if (!prevDetached) {
                            if (charAtNextEscaped.equals("\\u627")) {
                                shapedLetter = "\ufefc";
                            } else if (nextDetached || charAtNextEscaped.equals("(") || charAtNextEscaped.equals(")") || charAtNextEscaped.equals("<") ||
                                    charAtNextEscaped.equals(">") || charAtNextEscaped.equals("-") || charAtNextEscaped.equals("\\u203a") ||
                                    charAtNextEscaped.equals("\\u2039")) {
                                shapedLetter = "\ufede";
                            } else {
                                shapedLetter = "\ufee0";
                            }
                        } else if (nextDetached) {
                            shapedLetter = "\ufedd";
                        } else if (!charAtNextEscaped.equals("\\u627")) {
                            if (charAtNextEscaped.equals(" ") || charAtNextEscaped.equals(":") || charAtNextEscaped.equals("\\u60c") ||
                                    charAtNextEscaped.equals(".") || charAtNextEscaped.equals("\\u61b") || charAtNextEscaped.equals("\u8cac") ||
                                    charAtNextEscaped.equals(">") || charAtNextEscaped.equals(")") ||
                                    charAtNextEscaped.equals("!") || charAtNextEscaped.equals("#") || charAtNextEscaped.equals("$") ||
                                    charAtNextEscaped.equals("&") || charAtNextEscaped.equals("'") || charAtNextEscaped.equals("*") ||
                                    charAtNextEscaped.equals("\\uab") || charAtNextEscaped.equals("\\ubb") || charAtNextEscaped.matches("\\d") ||
                                    charAtNextEscaped.matches("\\p{Lower}") || charAtNextEscaped.matches("\\p{Upper}") || charAtNextEscaped.equals("-") ||
                                    charAtNextEscaped.equals("\\u203a") || charAtNextEscaped.equals("\\u2039")) {
                                shapedLetter = "\ufede";
                            } else {
                                shapedLetter = "\ufedf";
                            }
                        } else {
                            shapedLetter = "\ufefb";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u645")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufee1" : "\ufee3";
                        } else {
                            shapedLetter = nextDetached ? "\ufee2" : "\ufee4";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u646")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufee5" : "\ufee7";
                        } else {
                            shapedLetter = nextDetached ? "\ufee6" : "\ufee8";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u6be")) {
                        // U+06BE also takes its first form, U+FBAA, after a "<", and U+FBAB after
                        // any other joining char.
                        shapedLetter = prevDetached || charAtPrevEscaped.equals("<") ? "\ufbaa" : "\ufbab";
                    } else if (charAtCurrentEscaped.equals("\\u648")) {
                        shapedLetter = prevDetached ? "\ufeed" : "\ufeee";
                    } else if (charAtCurrentEscaped.equals("\\u6c7")) {
                        shapedLetter = prevDetached ? "\ufbd7" : "\ufbd8";
                    } else if (charAtCurrentEscaped.equals("\\u6c6")) {
                        shapedLetter = prevDetached ? "\ufbd9" : "\ufbda";
                    } else if (charAtCurrentEscaped.equals("\\u6c8")) {
                        shapedLetter = prevDetached ? "\ufbdb" : "\ufbdc";
                    } else if (charAtCurrentEscaped.equals("\\u6cb")) {
                        shapedLetter = prevDetached ? "\ufbde" : "\ufbdf";
                    } else if (charAtCurrentEscaped.equals("\\u6d0")) {
                        // When the previous char is detached, U+06D0 tests the next char against
                        // its own list rather than nextDetached. Digits, ASCII letters and the
                        // hyphen are not in that list, so before "5" this letter takes U+FBE6
                        // rather than U+FBE4.
                        if (prevDetached) {
                            if (charAtNextEscaped.equals(" ") || charAtNextEscaped.equals(":") || charAtNextEscaped.equals("\\u60c") ||
                                    charAtNextEscaped.equals(".") || charAtNextEscaped.equals("\\u61b") || charAtNextEscaped.equals("\u8cac") ||
                                    charAtNextEscaped.equals("\\u61f") ||
                                    charAtNextEscaped.equals(">") || charAtNextEscaped.equals(")") ||
                                    charAtNextEscaped.equals("(") || charAtNextEscaped.equals("»") || charAtNextEscaped.equals("«") ||
                                    charAtNextEscaped.equals("!") || charAtNextEscaped.equals("#") || charAtNextEscaped.equals("$") ||
                                    charAtNextEscaped.equals("&") || charAtNextEscaped.equals("'") || charAtNextEscaped.equals("*") ||
                                    charAtNextEscaped.equals("\\uab") || charAtNextEscaped.equals("\\ubb")) {
                                shapedLetter = "\ufbe4";
                            } else {
                                shapedLetter = "\ufbe6";
                            }
                        } else {
                            shapedLetter = nextDetached ? "\ufbe5" : "\ufbe7";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u649")) {
                        // U+0649 uses U+FBE8 and U+FBE9 for the forms that join forward, and
                        // U+FEEF and U+FEF0 for the others.
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufeef" : "\ufbe8";
                        } else {
                            shapedLetter = nextDetached ? "\ufef0" : "\ufbe9";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u64a")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufef1" : "\ufef3";
                        } else {
                            shapedLetter = nextDetached ? "\ufef2" : "\ufef4";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u639")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufec9" : "\ufecb";
                        } else {
                            shapedLetter = nextDetached ? "\ufeca" : "\ufecc";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u62d")) {
                        if (prevDetached) {
                            shapedLetter = nextDetached ? "\ufea1" : "\ufea3";
                        } else {
                            shapedLetter = nextDetached ? "\ufea2" : "\ufea4";
                        }
                    } else if (charAtCurrentEscaped.equals("\\u626")) {
                        // U+0626 is chosen by prevDetached alone: U+FE8B after a detached char and
                        // U+FE8C after a joining one.
                        shapedLetter = prevDetached ? "\ufe8b" : "\ufe8c";
                    } else if (charAtCurrentEscaped.equals("\\u6c5")) {
                        shapedLetter = prevDetached ? "\ufbe0" : "\ufbe1";
                    } else if (charAtCurrentEscaped.equals("\\u6c9")) {
                        shapedLetter = prevDetached ? "\ufbe2" : "\ufbe3";
                    } else if (charAtCurrentEscaped.equals("\\u640")) {
                        // Tatweel U+0640 is kept as itself in the middle of a word.
                        shapedLetter = "\u0640";
                    }
                    byte[] shapedBytes = shapedLetter.getBytes("UTF-8");
                    // An emptied alef adds nothing here; every other char adds its shaped or typed
                    // text after the UTF-8 round trip.
                    middleLetters = middleLetters + new String(shapedBytes, "UTF-8");
                }

                // Without a Unicode flag, Java's \d, \p{Lower} and \p{Upper} match only ASCII, so
                // this tests whether the word starts with an ASCII digit or Latin letter, either
                // typed or left unchanged by the first-letter tables.
                if (firstLetter.matches("\\d") || firstLetter.matches("\\p{Lower}") || firstLetter.matches("\\p{Upper}")) {
                    if (!lastLetter.equals("-") && !lastLetter.equals(".")) {
                        shapedWord = firstLetter + middleLetters + lastLetter;
                    } else if (numLines >= 14) {
                        shapedWord = firstLetter + middleLetters + lastLetter;
                    } else {
                        // Below 14 lines a trailing "-" or "." moves to the front, with a space on
                        // each side. For example "ab." becomes " .ab ", and the extra space the
                        // loop adds after it is merged by the replaceAll at the end.
                        shapedWord = " " + lastLetter + firstLetter + middleLetters + " ";
                    }
                } else if (numLines >= 14) {
                    // At 14 lines or more, a word that does not start with a digit or Latin letter
                    // is written in order, whatever its last char is.
                    shapedWord = firstLetter + middleLetters + lastLetter;
                } else if (lastLetter.matches("\\d") || lastLetter.matches("\\p{Lower}") || lastLetter.matches("\\p{Upper}")) {
                    // An ASCII digit or letter that ends a word not starting with one is set off
                    // by a space. For example U+0628 followed by "1" gives U+FE8F, since the digit
                    // breaks the join, then a space, then "1".
                    shapedWord = firstLetter + middleLetters + " " + lastLetter;
                } else {
                    // Every other word, including one that ends in Arabic text, is written first,
                    // middle, last with nothing added.
                    shapedWord = firstLetter + middleLetters + lastLetter;
                }
            } else {
                // A one-character word takes its standalone form. Basic Latin characters come back
                // from escapeNonLatin unchanged, so a lone digit, Latin letter or punctuation mark
                // is emitted as written. Each letter entry here follows the same pattern.
                String char_ = escapeNonLatin(word);
                // Unlike the longer-word tables, a mode other than 0 or 1 turns a lone U+06D5 into
                // the empty string.
                if (char_.equals("\\u6d5"))
                {
                    if (mode == 0) {
                        char_ = "\ufbec";
                    } else if (mode == 1) {
                        char_ = "\ufee9";
                    } else {
                        char_ = "";
                    }
                } else if (char_.equals("\\u628"))
                {
                    // Each letter entry in this chain gives the isolated form, the same one the
                    // first-letter table uses when the second char breaks the join; here U+0628
                    // becomes U+FE8F.
                    char_ = "\ufe8f";
                } else if (char_.equals("\\u67e"))
                {
                    char_ = "\ufb56";
                } else if (char_.equals("\\u62a"))
                {
                    char_ = "\ufe95";
                } else if (char_.equals("\\u62c"))
                {
                    char_ = "\ufe9d";
                } else if (char_.equals("\\u686"))
                {
                    char_ = "\ufb7a";
                } else if (char_.equals("\\u62e"))
                {
                    char_ = "\ufea5";
                } else if (char_.equals("\\u633"))
                {
                    char_ = "\ufeb1";
                } else if (char_.equals("\\u634"))
                {
                    char_ = "\ufeb5";
                } else if (char_.equals("\\u63a"))
                {
                    char_ = "\ufecd";
                } else if (char_.equals("\\u641"))
                {
                    char_ = "\ufed1";
                } else if (char_.equals("\\u642"))
                {
                    char_ = "\ufed5";
                } else if (char_.equals("\\u643"))
                {
                    char_ = "\ufed9";
                } else if (char_.equals("\\u6af"))
                {
                    char_ = "\ufb92";
                } else if (char_.equals("\\u6ad"))
                {
                    char_ = "\ufbd3";
                } else if (char_.equals("\\u644"))
                {
                    // A lone lam always becomes U+FEDD, since there is no following alef in a
                    // one-char word.
                    char_ = "\ufedd";
                } else if (char_.equals("\\u645"))
                {
                    char_ = "\ufee1";
                } else if (char_.equals("\\u646"))
                {
                    char_ = "\ufee5";
                } else if (char_.equals("\\u6d0"))
                {
                    char_ = "\ufbe4";
                } else if (char_.equals("\\u649"))
                {
                    char_ = "\ufeef";
                } else if (char_.equals("\\u64a"))
                {
                    char_ = "\ufef1";
                } else if (char_.equals("\\u627"))
                {
                    char_ = "\ufe8d";
                } else if (char_.equals("\\u6be"))
                {
                    char_ = "\ufbaa";
                } else if (char_.equals("\\u62f"))
                {
                    char_ = "\ufea9";
                } else if (char_.equals("\\u631"))
                {
                    char_ = "\ufead";
                } else if (char_.equals("\\u632"))
                {
                    char_ = "\ufeaf";
                } else if (char_.equals("\\u698"))
                {
                    char_ = "\ufb8a";
                } else if (char_.equals("\\u648"))
                {
                    char_ = "\ufeed";
                } else if (char_.equals("\\u6c7"))
                {
                    char_ = "\ufbd7";
                } else if (char_.equals("\\u6c6"))
                {
                    char_ = "\ufbd9";
                } else if (char_.equals("\\u6c8"))
                {
                    char_ = "\ufbdb";
                } else if (char_.equals("\\u6cb"))
                {
                    char_ = "\ufbde";
                } else if (char_.equals("\\u626"))
                {
                    char_ = "\ufe89";
                } else if (char_.equals("\\u639"))
                {
                    char_ = "\ufec9";
                } else if (char_.equals("\\u62d"))
                {
                    char_ = "\ufea1";
                } else if (char_.equals("\\u6c5"))
                {
                    char_ = "\ufbe0";
                } else if (char_.equals("\\u6c9"))
                {
                    char_ = "\ufbe2";
                } else if (char_.equals("\\u640"))
                {
                    char_ = "\u0640";
                } else if (char_.equals("\\u60c"))
                {
                    // char_ holds escaped text, so U+060C needs this entry to come back as the
                    // comma itself; a lone non-ASCII char with no entry is emitted as its escaped
                    // text, while a lone full-width form comes out as the ASCII char that
                    // escapeNonLatin shifted it to.
                    char_ = "\u060c";
                } else if (char_.equals("1")) {
                    // Digits map to themselves, the same result as if they had no entry, since
                    // escapeNonLatin returns them unchanged.
                    char_ = "1";
                } else if (char_.equals("2")) {
                    char_ = "2";
                } else if (char_.equals("3")) {
                    char_ = "3";
                } else if (char_.equals("4")) {
                    char_ = "4";
                } else if (char_.equals("5")) {
                    char_ = "5";
                } else if (char_.equals("6")) {
                    char_ = "6";
                } else if (char_.equals("7")) {
                    char_ = "7";
                } else if (char_.equals("8")) {
                    char_ = "8";
                } else if (char_.equals("9")) {
                    char_ = "9";
                } else if (char_.equals("0")) {
                    char_ = "0";
                }
                // The UTF-8 round trip returns the same text for well-formed strings, as in the
                // longer-word path.
                byte[] char_bytes = char_.getBytes("UTF-8");
                shapedWord = new String(char_bytes, "UTF-8");
            }
            // Every word, even an empty one, adds one trailing space, so spaces between words are
            // rebuilt here and not kept from the input.
            newString = newString + shapedWord + " ";
        }
        // One pass merges the doubled spaces left by reordered words and empty words. The final
        // trailing space remains, so "ab" returns "ab " and "x ab." with fewer than 14 lines
        // returns "x .ab ".
        newString = newString.replaceAll("  ", " ");
        return newString;
    }
}
