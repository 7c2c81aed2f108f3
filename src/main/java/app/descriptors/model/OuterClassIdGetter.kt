/*
 * Function object mapping an id to whatever its f() returns, which may be null.
 */
package app.descriptors.model

object OuterClassIdGetter : (Ym.b_2) -> Ym.b_2? {
    override operator fun invoke(param: Ym.b_2): Ym.b_2? = param.f()
}
