/*
 * Parses command-line options one argument per call. Each entry in opts holds an option letter,
 * optionally followed by '+' when the option takes the next argument as its value. The cursor
 * position persists between calls to getOpt, and optArg reports the value of the most recent call.
 * For example, with opts {"u+","v"} and args {"-u","bob","-v"}, the calls return 'u' (optArg
 * "bob"), then 'v' (optArg ""), then ' '.
 */
package com.brabelia.sequelink.util;

public class ArgAnalyser {

    private String optArg;
    private String [] argv;
    private int position = 0;

    public ArgAnalyser(String[] args) {
        argv = args;
        optArg = null;
    }

    public char getOpt(String[] opts) {

        // Cleared on every call, so a value never survives into the next option.
        optArg = null;
        if (position < argv.length) {

            boolean match=false;
            int index = 0;

            // A one-character argument such as "-" throws on charAt(1), which is printed, so it
            // ends up as a mismatch.
            for (int i=0; i< opts.length; i++) {
              try {
                if (argv[position].charAt(0)=='-') {
                  char c = argv[position].charAt(1);
                  if (opts[i].charAt(0) == c) {
                      match = true;
                      index = i;
                      break;
                    }
                }
              } catch (StringIndexOutOfBoundsException e) {
                System.out.println(e.getMessage());
              }                
            }

            // Advances past the examined argument even on a mismatch, so an unknown argument is
            // skipped and returns '*'.
            position++;
            if (match) {

                // an option marked with '+' takes the next argument as its value
                try {
                  if (opts[index].charAt(1)=='+') {
                    try {
                      optArg = argv[position];
                      // A following argument that starts with '-' is treated as the next option,
                      // not as a value, and is left unconsumed.
                      if (optArg.charAt(0)=='-')
                        optArg = "";
                      else
                        position++;
                    } catch (ArrayIndexOutOfBoundsException e) {
                      optArg = "";
                    }
                  }
                } catch (StringIndexOutOfBoundsException e2) {
                  // Also reached for an option declared without '+', so such options report an
                  // empty optArg rather than null.
                  optArg = "";
                }

              return opts[index].charAt(0);          
            } else
              return '*';                             // mismatch
        }
        return ' ';                                   // done
    }

    public String optArg() {
      return optArg;
    }

}
