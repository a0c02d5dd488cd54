// STAND-IN for Cloud Firestore (not Google's SDK): documents kept in memory for this process,
// keyed by path. set() replaces a document, batches commit all their writes at once, queries
// filter (whereGreaterThan) and sort (orderBy) the documents of a collection for real.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.Date

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestore private constructor() {
    private val docs = HashMap<String, Map<String, Any?>>()

    fun collection(path: String) = CollectionReference(path)

    fun batch() = WriteBatch()

    @Synchronized
    internal fun escribir(writes: List<Pair<String, Map<String, Any?>>>) {
        // A serverTimestamp() sentinel becomes this device's current Date here, where real
        // Firestore stores the server's time and get() returns it as a Timestamp.
        for ((path, data) in writes) docs[path] = data.mapValues { normalizar(it.value) }
    }

    @Synchronized
    internal fun leer(path: String): DocumentSnapshot =
        DocumentSnapshot(path.substringAfterLast('/'), docs[path])

    @Synchronized
    internal fun hijos(coleccion: String): List<DocumentSnapshot> =
        docs.filterKeys { it.substringBeforeLast('/') == coleccion }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
            .sortedBy { it.id }

    @Synchronized
    internal fun reset() = docs.clear()

    // Firestore keeps whole numbers as Long and decimals as Double; sentinels become values.
    private fun normalizar(v: Any?): Any? = when (v) {
        is FieldValue -> Date()
        is Int -> v.toLong()
        is Map<*, *> -> v.entries.associate { it.key.toString() to normalizar(it.value) }
        is Iterable<*> -> v.map { normalizar(it) }
        else -> v
    }

    companion object {
        internal val instance = FirebaseFirestore()
    }
}

/** Only serverTimestamp() is used: stored as the write's Date. */
class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

class DocumentReference internal constructor(val path: String) {
    fun collection(nombre: String) = CollectionReference("$path/$nombre")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(FirebaseFirestore.instance.leer(path))

    fun set(data: Map<String, Any?>): Task<Void?> {
        FirebaseFirestore.instance.escribir(listOf(path to data))
        return Tasks.forResult(null)
    }
}

open class Query internal constructor(
    protected val path: String,
    private val filtros: List<(DocumentSnapshot) -> Boolean> = emptyList(),
    private val orden: String? = null,
) {
    fun whereGreaterThan(campo: String, valor: Any): Query =
        Query(path, filtros + { d -> comparar(d.get(campo), valor)?.let { it > 0 } == true }, orden)

    fun orderBy(campo: String): Query = Query(path, filtros + { d -> d.get(campo) != null }, campo)

    fun get(): Task<QuerySnapshot> {
        var lista = FirebaseFirestore.instance.hijos(path).filter { d -> filtros.all { it(d) } }
        orden?.let { c -> lista = lista.sortedWith { a, b -> comparar(a.get(c), b.get(c)) ?: 0 } }
        return Tasks.forResult(QuerySnapshot(lista))
    }

    private fun comparar(a: Any?, b: Any?): Int? = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> null
    }
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(id: String) = DocumentReference("$path/$id")
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null
    /**
     * Only a top-level key is looked up; the real get() reads a dotted name such as "a.b" as a
     * path into nested maps.
     */
    fun get(campo: String): Any? = data?.get(campo)
    fun getString(campo: String) = get(campo) as String?
    fun getBoolean(campo: String) = get(campo) as Boolean?
    fun getLong(campo: String) = (get(campo) as Number?)?.toLong()
    fun getDouble(campo: String) = (get(campo) as Number?)?.toDouble()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size() = documents.size
}

class WriteBatch internal constructor() {
    private val writes = ArrayList<Pair<String, Map<String, Any?>>>()

    fun set(ref: DocumentReference, data: Map<String, Any?>): WriteBatch {
        writes.add(ref.path to data)
        return this
    }

    /**
     * The batch can be committed again and written to after commit, which the real WriteBatch
     * refuses with an exception.
     */
    fun commit(): Task<Void?> {
        FirebaseFirestore.instance.escribir(writes)
        return Tasks.forResult(null)
    }
}
