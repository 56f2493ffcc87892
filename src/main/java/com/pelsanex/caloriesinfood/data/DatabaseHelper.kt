package com.pelsanex.caloriesinfood.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object DatabaseHelper {

    /**
     * Runs assets/database/database_N.sql statement by statement; a missing or unreadable file
     * surfaces as IllegalStateException.
     */
    fun parseSql(context: Context, db: SQLiteDatabase?, scriptOrdinal: Int) {
        var sqlScriptStream : InputStream? = null

        try {
            sqlScriptStream  = context.resources.assets.open("database/database_$scriptOrdinal.sql")
            val sqlCommands = SQLParser.parseSqlFile(sqlScriptStream )
            for (sqlSingleCommand in sqlCommands) {
                // The split leaves an empty piece after the last semicolon; a null db skips
                // execution.
                if (sqlSingleCommand.isNotEmpty() && db != null) {
                    db.execSQL(sqlSingleCommand)
                }
            }
        } catch (ioex: IOException) {
            ioex.printStackTrace()
            throw IllegalStateException(ioex)
        } finally {
            try {
                sqlScriptStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Class for parsing SQL files.
     */
    internal object SQLParser {

        /**
     * Parse SQL source file to obtain executable by SQLite database statements.
     * @param sqlFile stream to sql file, each SQL statement must end with semicolon
     * @return array of SQL commands
     */
        @Throws(IOException::class)
        fun parseSqlFile(sqlFile: InputStream): Array<String> {
            return parseSqlFile(BufferedReader(InputStreamReader(sqlFile)))
        }

        /**
     * Parse SQL source file to obtain executable by SQLite database statements.
     * @param sqlFile stream to sql file, each SQL statement must end with
     * semicolon. Ignores commented string started with '--', everything between
     * '/' '*' and '*' '/', also everything between '{' and '}'
     * @return array of SQL commands
     * @throws IOException
     */
        @Throws(IOException::class)
        fun parseSqlFile(sqlFile: BufferedReader?): Array<String> {
            val resultSqlCommands = StringBuilder()
            var commentDbPattern: String? = null
            var sqlLine: String? = ""

            while (sqlFile?.readLine().also { sqlLine = it } != null) {

                // Strips spaces and control characters from both ends.
                sqlLine = sqlLine?.trim { it <= ' ' }

                // Comments are detected per whole line: a comment must begin a line, and a block
                // ends on the first line ending with its closer.
                if (commentDbPattern == null) {
                    if (sqlLine?.startsWith("/*") == true) {
                        if (sqlLine?.endsWith("*/") == false)
                            commentDbPattern = "/*"
                        continue
                    } else if (sqlLine?.startsWith("{") == true) {
                        if (sqlLine?.endsWith("}") == false)
                            commentDbPattern = "{"
                        continue
                    } else if (sqlLine?.startsWith("--") == true || sqlLine == "") {
                        continue
                    }
                    // Trimmed lines are joined with no separator, so a statement split across
                    // lines must break where no space is needed.
                    resultSqlCommands.append(sqlLine)
                } else {
                    // Inside a block, every line is dropped until one ends with the matching
                    // closer.
                    if ((commentDbPattern == "/*" && sqlLine!!.endsWith("*/"))
                        || (commentDbPattern == "{" && sqlLine!!.endsWith("}"))) {
                        commentDbPattern = null
                    }
                }
            }
            sqlFile?.close()

            val result = resultSqlCommands.toString()
            // Every ';' splits, including any inside quoted text, so statements must not contain
            // literal semicolons.
            return result.split(";".toRegex()).toTypedArray()
        }
    }
}
