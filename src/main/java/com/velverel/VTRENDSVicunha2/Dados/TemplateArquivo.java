/*
 * Places a template's file in its own directory: the parent Template's path followed by the
 * template name and a slash, so template must be set first.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import com.google.gson.annotations.Expose;

public class TemplateArquivo extends Arquivo {


    @Expose(deserialize = false, serialize = false)
    public Template template;

    @Override
    public String getDirectoryPath() throws NullPointerException {
        return template.getDirectoryPath() + template.nome + "/";
    }

}
