/*
 * A file attached to an article; its artigo must be set before any path is built.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import com.google.gson.annotations.Expose;

public class ArtigoArquivo extends Arquivo{
    @Expose(serialize = false, deserialize = false)
    public Artigo artigo;


    @Override
    public String getDirectoryPath(){
        return this.artigo.getDirectoryPath();
    }
}
