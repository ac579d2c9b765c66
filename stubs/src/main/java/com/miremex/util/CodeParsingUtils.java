// Working replacement for the MireMex utility class CodeParsingUtils: parses Java code with JDT.
package com.miremex.util;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.StringLiteral;

public final class CodeParsingUtils {
	private CodeParsingUtils() {
	}

	/** The expression's AST; code that is no Java expression gives a (problem-carrying) CompilationUnit. */
	public static ASTNode parseJavaExpression(String code) {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_EXPRESSION);
		parser.setSource(code.toCharArray());
		return parser.createAST(null);
	}

	/** The value of the Java string literal the code consists of, null if the code is something else. */
	public static String tryUnescapeStringLiteral(String code) {
		ASTNode node = parseJavaExpression(code);
		return node instanceof StringLiteral ? ((StringLiteral) node).getLiteralValue() : null;
	}
}
