lexer grammar OBLexer;

tokens { UNIMPLEMENTED }

SEMI : ';' ;
WS : [ \t\r\n]+ -> skip ;
