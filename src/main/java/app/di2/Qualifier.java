package app.di2;

/**
 * Annotation marker usada como anotação padrão nas chaves de dependência sem qualificador.
 */
public @interface Qualifier {
}
