/*
 * The policy lexer. Every token carries its 1-based line and column; any character that starts no
 * token becomes the error token, so that the parser reports it.
 */
import java_cup.runtime.Symbol;

%%

%class Lexer
%public
%cup
%line
%column
%unicode

%eofval{
	return symbol(sym.EOF);
%eofval}

%{
	private Symbol symbol(int type) {
		return symbol(type, null);
	}

	private Symbol symbol(int type, Object value) {
		return new Symbol(type, yyline + 1, yycolumn + 1, value);
	}
%}

WhiteSpace = [ \t\f\r\n]+
Comment = "//" [^\r\n]*
Identifier = [A-Za-z_$] [A-Za-z0-9_$]*

%%

{WhiteSpace}                        { }
{Comment}                           { }

"SCOPE"                             { return symbol(sym.SCOPE); }
"Session"                           { return symbol(sym.SESSION); }
"SECURITY" {WhiteSpace} "STATE"     { return symbol(sym.SECURITY_STATE); }
"BEFORE"                            { return symbol(sym.BEFORE); }
"AFTER"                             { return symbol(sym.AFTER); }
"EXCEPTIONAL"                       { return symbol(sym.EXCEPTIONAL); }
"PERFORM"                           { return symbol(sym.PERFORM); }
"ELSE"                              { return symbol(sym.ELSECAPS); }
"else"                              { return symbol(sym.ELSE); }
"if"                                { return symbol(sym.IF); }
"for"                               { return symbol(sym.FOR); }
"skip"                              { return symbol(sym.SKIP); }
"true"                              { return symbol(sym.TRUE); }
"false"                             { return symbol(sym.FALSE); }
"null"                              { return symbol(sym.NULL); }
"this"                              { return symbol(sym.THIS); }
"int"                               { return symbol(sym.INT); }
"short"                             { return symbol(sym.SHORT); }
"long"                              { return symbol(sym.LONG); }
"char"                              { return symbol(sym.CHAR); }
"boolean"                           { return symbol(sym.BOOLEAN); }
"float"                             { return symbol(sym.FLOAT); }
"double"                            { return symbol(sym.DOUBLE); }
"Object"                            { return symbol(sym.OBJECT); }
"String"                            { return symbol(sym.STRING); }
"List"                              { return symbol(sym.LIST); }

"+"                                 { return symbol(sym.PLUS); }
"-"                                 { return symbol(sym.MINUS); }
"*"                                 { return symbol(sym.TIMES); }
"/"                                 { return symbol(sym.DIVIDE); }
"="                                 { return symbol(sym.ASSIGN); }
"("                                 { return symbol(sym.LPAREN); }
")"                                 { return symbol(sym.RPAREN); }
"{"                                 { return symbol(sym.LBRACE); }
"}"                                 { return symbol(sym.RBRACE); }
"."                                 { return symbol(sym.DOT); }
":"                                 { return symbol(sym.COLON); }
","                                 { return symbol(sym.COMMA); }
";"                                 { return symbol(sym.SEMI); }
"=="                                { return symbol(sym.EQUALS); }
"!="                                { return symbol(sym.NOT_EQUALS); }
"<"                                 { return symbol(sym.LESS_THAN); }
">"                                 { return symbol(sym.GREATER_THAN); }
"<="                                { return symbol(sym.LESS_THAN_EQUALS); }
">="                                { return symbol(sym.GREATER_THAN_EQUALS); }
"&&"                                { return symbol(sym.LOGICAL_AND); }
"||"                                { return symbol(sym.LOGICAL_OR); }
"!"                                 { return symbol(sym.LOGICAL_NOT); }
"->"                                { return symbol(sym.RIGHTARROW); }

[0-9]+                              { return symbol(sym.INTEGER_LITERAL, Integer.valueOf(yytext())); }
\" [^\"\r\n]* \"                    { return symbol(sym.STRING_LITERAL, yytext().substring(1, yylength() - 1)); }
{Identifier}                        { return symbol(sym.IDENTIFIER, yytext()); }

[^]                                 { return symbol(sym.error, yytext()); }
