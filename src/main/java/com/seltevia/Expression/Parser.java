/*
 * Turns an expression string into an Expr tree by recursive descent over tokens pulled one at a
 * time from a Scanner. parse resets the scanner and stores the Variables. From then on every parse
 * method shares the current token: it inspects token, calls next() to consume it, and leaves the
 * following token in place for its caller. Conditionals sit on top, binary operators below them
 * are combined by a priority stack, and unary operators, parentheses, constants, variables and
 * function calls form the leaves. An unexpected token raises SyntaxError carrying that token's
 * span.
 */
package com.seltevia.Expression;

import java.util.Vector;

final class Parser {
    public Parser() {
    }

    /**
     * The parser is reusable, since each call reinitializes the scanner and replaces state from an
     * earlier parse. Input that is empty or only whitespace gives 'Empty expression.', and
     * leftover tokens after a complete expression, as in "1 2", give 'End of expression expected.'
     */
    public Expr parse(String input, Variables vars) throws SyntaxError {
        m_scanner.init(input);
        m_vars = vars;
        // Primes the one-token lookahead that every parse method reads before consuming.
        next();
        if (token.is(Token.TK_EOF))
            throw new SyntaxError("Empty expression.", token);
        Expr e = parseExpression();
        if (token.isNot(Token.TK_EOF))
            throw new SyntaxError("End of expression expected.", token);
        return e;
    }

    private void next() throws SyntaxError {
        token = m_scanner.nextToken();
    }

    private Expr parseExpression() throws SyntaxError {
        return parseConditionalExpression();
    }

    /**
     * The condition is a binary expression, the middle branch a full expression and the else
     * branch another conditional, so "a ? b : c ? d : e" groups as a ? b : (c ? d : e).
     */
    private Expr parseConditionalExpression() throws SyntaxError {
        Expr cond = parseBinaryExpression();
        if (token.isNot(Token.TK_QUESTIONMARK))
            return cond;
        Token question = token;
        next();
        Expr expr1 = parseExpression();
        if (token.isNot(Token.TK_COLON))
            throw new SyntaxError("':' expected.", token);
        Token colon = token;
        next();
        Expr expr2 = parseConditionalExpression();
        return new ExprCond(cond, question, expr1, colon, expr2);
    }

    /**
     * Operands go on sk and pending operators on tk, and entries are folded when the next
     * operator's priority is not higher. Trace for "1 + 2 * 3 - 4": push 1, +, 2, then * (10 > 9),
     * 3. At '-' (9) it folds 2*3, then 1+(2*3) because 9 <= 9. Then it pushes -, 4, and at EOF
     * (-1) folds the rest to (1+2*3)-4.
     */
    private Expr parseBinaryExpression() throws SyntaxError {
        Expr lhs = parseUnaryExpression();
        int priority = priority(token);
        if (priority < 0)
            return lhs;
        // An entry is pushed only when the next operator has strictly higher priority than the one
        // below it, so at most ten operators, one per priority level, wait at once, and the
        // operands need one slot more.
        Expr sk[] = new Expr[MAX_PRIORITIES + 1];
        Token tk[] = new Token[MAX_PRIORITIES];
        int sp = 0;
        sk[sp] = lhs;
        do {
            tk[sp] = token;
            next();
            // a binary operator follows
            sp++;
            sk[sp] = parseUnaryExpression();
            // reduce expression until priority of operator is higher
            priority = priority(token);
            // Equal priority also reduces, which makes operators left-associative. Once priority
            // is -1 because no operator follows, every pending entry is folded, leaving the result
            // in sk[0].
            while (sp > 0 && priority <= priority(tk[sp - 1])) {
                sp--;
                sk[sp] = ExprBinary.create(sk[sp], tk[sp], sk[sp + 1]);
                sk[sp + 1] = null;
                tk[sp] = null;
            }
        } while (priority >= 0);
        return sk[0];
    }

    private static int priority(Token tk) {
        // Priorities:
        //
        // Priority  Operator
        // 10        *  /  %
        // 9         + -
        // 8         << >> >>>
        // 7         > >= < <=
        // 6         == !=
        // 5         &
        // 4         ^
        // 3         |
        // 2         &&
        // 1         ||
        switch (tk.kind()) {
        case Token.TK_MUL:
        case Token.TK_DIV:
        case Token.TK_REM:
            return 10;
        case Token.TK_PLUS:
        case Token.TK_MINUS:
            return 9;
        case Token.TK_LSHIFT:
        case Token.TK_RSHIFT:
        case Token.TK_URSHIFT:
            return 8;
        case Token.TK_GT:
        case Token.TK_GE:
        case Token.TK_LT:
        case Token.TK_LE:
            return 7;
        case Token.TK_EQ:
        case Token.TK_NE:
            return 6;
        case Token.TK_AND:
            return 5;
        case Token.TK_XOR:
            return 4;
        case Token.TK_OR:
            return 3;
        case Token.TK_COND_AND:
            return 2;
        case Token.TK_COND_OR:
            return 1;
        default:
            return -1;
        }
    }

    /**
     * Prefix operators recurse, so "-~x" nests two unary nodes. An identifier directly followed by
     * '(' becomes a function call, and otherwise it becomes a variable resolved through m_vars.
     */
    private Expr parseUnaryExpression() throws SyntaxError {
        switch (token.kind()) {
        case Token.TK_PLUS:
        case Token.TK_MINUS:
        case Token.TK_NOT:
        case Token.TK_COMPL:
            Token op = token;
            next();
            Expr sub = parseUnaryExpression();
            return ExprUnary.create(op, sub);
        case Token.TK_LPAREN:
            Token lparen = token;
            next();
            Expr expr = parseExpression();
            if (token.isNot(Token.TK_RPAREN))
                throw new SyntaxError("')' expected.", token);
            Token rparen = token;
            next();
            return new ExprParen(lparen, expr, rparen);
        case Token.TK_NUMBER:
        case Token.TK_STRING:
        case Token.TK_KW_TRUE:
        case Token.TK_KW_FALSE:
            ExprConst v = new ExprConst(token);
            next();
            return v;
        case Token.TK_IDENT:
            TokenIdent id = (TokenIdent) token;
            next();
            if (token.is(Token.TK_LPAREN))
                return parseFunction(id);
            return ExprVar.newExprVar(m_vars, id);
        }
        throw new SyntaxError("Name or constant expected.", token);
    }

    private Expr parseFunction(TokenIdent id) throws SyntaxError {
        if (token.isNot(Token.TK_LPAREN))
            throw new SyntaxError("'(' expected.", token);
        Token lparen = token;
        next();
        Expr args[];
        // Arguments are gathered in the Vector and then copied into an array of exact size. "f()"
        // yields zero arguments, while a trailing comma as in "f(a,)" fails inside parseExpression
        // at the ')'.
        Vector vec = new Vector();
        int argc = 0;
        if (token.isNot(Token.TK_RPAREN)) {
            do {
                vec.addElement(parseExpression());
                argc++;
                if (token.isNot(Token.TK_COMMA))
                    break;
                next();
            } while (true);
        }
        if (token.isNot(Token.TK_RPAREN))
            throw new SyntaxError("')' expected.", token);
        Token rparen = token;
        next();
        args = new Expr[argc];
        for (int i = 0; i < argc; i++)
            args[i] = (Expr) vec.elementAt(i);
        return ExprFunc.create(id, lparen, args, rparen);
    }

    private static final int MAX_PRIORITIES = 10;

    private Scanner m_scanner = new Scanner();
    private Variables m_vars;
    private Token token;
}
