package com.elnerix.debugger.ka.osek.orti.model;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.debug.core.model.IProcess;

/**
 * The ORTI implementation of a debugged process, read from its ORTI file: the implementation
 * name, the KOIL version and the objects of the information section with their attribute formulas.
 */
public class OrtiImplementation {

	private static final Pattern IMPLEMENTATION = Pattern.compile("\\bIMPLEMENTATION\\s+(\\w+)");
	private static final Pattern KOIL = Pattern.compile("\\bVERSION\\s*\\{[^}]*\\bKOIL\\s*=\\s*\"([^\"]*)\"");
	// TYPE name { ATTRIBUTE = "formula"; ... };
	private static final Pattern OBJECT = Pattern.compile("(\\w+)\\s+(\\w+)\\s*\\{([^{}]*)\\}\\s*;");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w\\[\\]]+)\\s*=\\s*\"([^\"]*)\"\\s*;");

	private IProcess m_process;
	private String m_implName;
	private String m_version;
	private Map<String, Map<String, String>> m_objects = new LinkedHashMap<String, Map<String, String>>();

	public OrtiImplementation(IProcess process, String ortiFile) throws IOException {
		m_process = process;
		String text = new String(Files.readAllBytes(Paths.get(ortiFile)), StandardCharsets.ISO_8859_1)
				.replaceAll("(?s)/\\*.*?\\*/|//[^\\n]*", "");

		Matcher m = IMPLEMENTATION.matcher(text);
		m_implName = m.find() ? m.group(1) : null;
		m = KOIL.matcher(text);
		m_version = m.find() ? m.group(1) : null;

		m = OBJECT.matcher(text);
		while (m.find()) {
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			Matcher a = ATTRIBUTE.matcher(m.group(3));
			while (a.find())
				attributes.put(a.group(1), a.group(2));
			m_objects.put(m.group(1) + " " + m.group(2), attributes);
		}
	}

	public IProcess getProcess() {
		return m_process;
	}

	public String GetImplementationName() {
		return m_implName;
	}

	public String GetVersion() {
		return m_version;
	}

	/**
	 * @return the objects of the information section ("TYPE name"), each with its attributes and
	 *         their formulas, in the order of the file
	 */
	public Map<String, Map<String, String>> GetObjects() {
		return m_objects;
	}
}
