package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * <p>
 * Provides static methods to make file operations easier.
 * <p>
 */
public class FileUtils
{

	/**
	 * Copies the content of the provided {@code InputStream} to the provided
	 * {@code OutputStream}.
	 * <p>
	 * This operation does not close the provided streams.
	 *
	 * @param out the stream to copy the content to
	 * @param in  the stream to copy the content from
	 * @return the number of bytes copied
	 * @throws IOException if an error occurs while copying the content
	 */
	public static int copy(final OutputStream out, final InputStream in)
			throws IOException
	{
		// never close passed stream objects explicitly
		int total_bytes_copied = 0;
		int bytes_read;
		// Copies in 8 KB chunks. The count is an int, so it is exact only below 2^31 bytes.
		final byte[] buffer = new byte[8192];

		while ((bytes_read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, bytes_read);
			total_bytes_copied += bytes_read;
		}

		return total_bytes_copied;
	}

	/**
	 * Returns the given string unchanged if all of its characters are safe.
	 * Otherwise returns a copy in which every unsafe character is replaced
	 * with `replacementChar`; characters that end up as '*' are left out.
	 *
	 * @param s               the string to check, must not be null
	 * @param replacementChar the character that should be used to replace invalid characters;
	 *                        '*' removes them
	 * @return a string that contains no invalid characters
	 */
	public static String replaceInvalid(final String s, final char replacementChar)
	{
		// Returns s itself when nothing needs replacing. A null s throws NullPointerException.
		if (isAllSafe(s))
		{
			return s;
		}

		final StringBuilder builder = new StringBuilder();
		final char[] chars = s.toCharArray();

		for (char c : chars)
		{
			if (!isSafeChar(c))
			{
				c = replacementChar;
			}

			// '*' is never safe, so any '*' here came from the replacement. For example, "a/b"
			// gives "ab" with '*' and "a_b" with '_'.
			if (c != '*')
			{
				builder.append(c);
			}
		}

		return builder.toString();
	}

	/**
	 * Copies content retrieved from the stream to the target file.
	 *
	 * @param in   the input stream
	 * @param file the target file
	 * @throws IOException if an expected {@code IOException} arises
	 */
	public static void copyToFile(InputStream in, final File file)
			throws IOException
	{
		// buffer the stream unless it already reads from memory
		if (!(in instanceof ByteArrayInputStream))
		{
			in = new BufferedInputStream(in);
		}

		final OutputStream out = new FileOutputStream(file);
		try
		{
			copy(out, in);
		}
		finally
		{
			// The input stream is always left open for the caller.
			out.close();
		}
	}

	/**
	 * Character.isLetterOrDigit also accepts non-ASCII letters and digits. Path separators and ':'
	 * are not safe.
	 */
	private static boolean isSafeChar(final char c)
	{
		boolean isSafe;

		if (Character.isLetterOrDigit(c))
		{
			isSafe = true;
		}
		else
		{
			isSafe = false;

			switch (c)
			{
				case ' ': // Space is OK
				case '-': // Single dash is OK
				case '_': // Single underscore is OK
				case '+': // Plus is OK
				case '~': // Tilde is OK
				case '\'': // Single quote is OK
				case '.': // Single dot is OK
					isSafe = true;
			}
		}

		return isSafe;
	}

	/**
	 * Determines the file extension of the provided file name. Returns an
	 * empty {@code String} if no file extension could be extracted.
	 *
	 * @param fileName the file name to extract the file extension from
	 * @return the file extension
	 */
	public static String getExtension(final String fileName)
	{
		String fileExtension = "";
		int delimiterPos;

		if (fileName != null)
		{
			delimiterPos = fileName.lastIndexOf('.');

			// "a.txt" gives "txt". ".profile" (dot first) and "name." (dot last) both give "".
			if (delimiterPos > 0 && delimiterPos < fileName.length() - 1)
			{
				fileExtension = fileName.substring(delimiterPos + 1);
			}
		}

		return fileExtension;
	}

	/**
	 * Removes all characters from the provided file name that are not safe
	 * to use in file names.
	 *
	 * @param name the file name to clean
	 * @return the file name without unsafe characters
	 */
	public static String sanitizeName(final String name)
	{
		return replaceInvalid(name, '*');
	}

	/**
	 * Check whether all characters in the given string are valid characters.
	 *
	 * @param s the string to check
	 * @return true if there is no invalid character inside
	 */
	public static boolean isAllSafe(final String s)
	{
		for (int i = 0, max = s.length(); i < max; i++)
		{
			if (!isSafeChar(s.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
}
