/*
 * Runs a fixed command from SHELL_CMD through Runtime.exec and collects its standard output line
 * by line. The only command defined looks up the path of su with which. Empty output, or any
 * exception while starting or reading, yields null.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import com.velverel.VTRENDSVicunha2.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a shell command and returns its output lines, or null when it gave none or could not run.
 */
public class ExecShell {

    public enum SHELL_CMD {
        check_su_binary(new String[] { "/system/xbin/which", "su" });

        String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        ArrayList<String> linhas = new ArrayList<>();
        try {
            Process processo = Runtime.getRuntime().exec(shellCmd.command);
            BufferedReader in = new BufferedReader(new InputStreamReader(processo.getInputStream()));
            String linha;
            while ((linha = in.readLine()) != null)
                linhas.add(linha);
            // Only standard output is read, so anything the command writes to standard error never
            // reaches the result.
            in.close();
        } catch (Exception e) {
            LogTab.d(Constants.getLoggerName(), "Comando " + shellCmd + " nao executado");
        }
        // null stands for both "ran with no output" and "failed", so callers cannot tell the two
        // apart.
        return linhas.isEmpty() ? null : linhas;
    }
}
